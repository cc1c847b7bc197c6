// Stand-in for PermissionUtils' com.github.kayvannj.permission_utils.Func: a callback without arguments.
package com.github.kayvannj.permission_utils;

public abstract class Func {
    protected abstract void call();
}
