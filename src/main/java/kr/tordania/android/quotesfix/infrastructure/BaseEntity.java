/*
 * An empty abstract class with no members, serving only as a shared supertype.
 */
package kr.tordania.android.quotesfix.infrastructure;

public abstract class BaseEntity {
}
