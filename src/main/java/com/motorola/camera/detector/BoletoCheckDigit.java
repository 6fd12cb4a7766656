/*
 * Computes a boleto check digit by first removing the check position and then choosing a weighted
 * sum. mod11Sum serves both modulus-11 paths, and utility slips with value identifier 6 or 7 use
 * an inline modulus-10 sum instead.
 */
package com.motorola.camera.detector;

/**
 * Check digit ("digito verificador") of a 44-digit Brazilian payment slip barcode, computed over
 * every digit except the check digit's own position. Bank slips use modulus 11 with the check digit
 * at index 4; utility slips (leading 8) carry it at index 3 and pick modulus 10 or 11 from their
 * value identifier, the digit at index 2.
 */
public final class BoletoCheckDigit {
    private BoletoCheckDigit() {
    }

    /**
     * @param checkDigitIndex position of the check digit in digits, skipped in the sum
     * @param modulus 11 for a bank slip; any other value lets the value identifier decide
     * @param digits the 44 barcode digits
     */
    public static int barcodeVDCalculation(int checkDigitIndex, int modulus, String digits) {
        // Each char counts as its value minus '0', so digits must hold only ASCII digits and
        // checkDigitIndex must lie inside it.
        StringBuilder payload = new StringBuilder(digits).deleteCharAt(checkDigitIndex);
        if (modulus == 11) {
            int rest = mod11Sum(payload) % 11;
            int dv = 11 - rest;
            // Rest 3 gives 8; rest 0 gives 11 and rest 1 gives 10, and both of those map to 1.
            return dv == 0 || dv == 10 || dv == 11 ? 1 : dv;
        }
        char valueId = digits.charAt(2);
        if (valueId == '6' || valueId == '7') {
            int sum = 0;
            int weight = 2;
            for (int i = payload.length() - 1; i >= 0; i--) {
                int product = (payload.charAt(i) - '0') * weight;
                // Two-digit products add their digits: 7 times 2 is 14, which counts as 1 plus 4,
                // or 5.
                sum += product / 10 + product % 10;
                weight = weight == 2 ? 1 : 2;
            }
            // A sum of 27 gives 3, and a sum of 30 gives 0, not 10.
            return (10 - sum % 10) % 10;
        }
        int rest = mod11Sum(payload) % 11;
        if (rest == 0 || rest == 1) {
            return 0;
        }
        // Rest 4 gives 7.
        return rest == 10 ? 1 : 11 - rest;
    }

    // Weights 2 to 9 from the rightmost digit, starting over after 9.
    private static int mod11Sum(CharSequence payload) {
        int sum = 0;
        int weight = 2;
        for (int i = payload.length() - 1; i >= 0; i--) {
            sum += (payload.charAt(i) - '0') * weight;
            // The ninth digit from the right gets weight 2 again.
            weight = weight == 9 ? 2 : weight + 1;
        }
        return sum;
    }
}
