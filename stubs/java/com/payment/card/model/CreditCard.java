// Stand-in for the payment card library's com.payment.card.model.CreditCard: names a card's brand from the
// leading digits of its number (separators in the number are skipped).
package com.payment.card.model;

public class CreditCard {
    private final String number;

    public CreditCard(final String number, final String expiryMonth, final String expiryYear, final String cvv) {
        this.number = number.replaceAll("[^0-9]", "");
    }

    public String getType() {
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (inRange(2, 51, 55) || inRange(4, 2221, 2720)) {
            return "MasterCard";
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return "American Express";
        }
        if (number.startsWith("6011") || number.startsWith("65") || inRange(3, 644, 649)) {
            return "Discover";
        }
        if (inRange(4, 3528, 3589)) {
            return "JCB";
        }
        if (inRange(3, 300, 305) || number.startsWith("36") || number.startsWith("38")) {
            return "Diners Club";
        }
        return "Unknown";
    }

    private boolean inRange(final int digits, final int low, final int high) {
        if (number.length() < digits) {
            return false;
        }
        final int prefix = Integer.parseInt(number.substring(0, digits));
        return prefix >= low && prefix <= high;
    }
}
