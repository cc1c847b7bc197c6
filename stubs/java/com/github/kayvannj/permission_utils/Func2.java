// Stand-in for PermissionUtils' com.github.kayvannj.permission_utils.Func2: receives a permission result as
// Android delivers it.
package com.github.kayvannj.permission_utils;

public abstract class Func2 {
    protected abstract void call(int requestCode, String[] permissions, int[] grantResults);
}
