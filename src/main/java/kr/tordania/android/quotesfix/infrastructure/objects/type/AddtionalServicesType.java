/*
 * Empty class with no fields or methods; instances carry no state.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

public class AddtionalServicesType {
}
