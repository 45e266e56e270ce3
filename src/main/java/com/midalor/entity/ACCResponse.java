/*
 * Carries one account record in a response that extends RXFBaseBean. The outer object only holds a
 * reference to a nested Acc. Acc holds seven numeric figures and a punished flag, each read and
 * written through plain getters and setters with no checks or derived values.
 */
package com.midalor.entity;

public class ACCResponse extends RXFBaseBean {
    /**
     * Null until setAcc is called, and getAcc returns it unchanged, so callers must handle an
     * absent record.
     */
    private Acc acc;

    public ACCResponse.Acc getAcc() {
        return acc;
    }

    public void setAcc(ACCResponse.Acc acc) {
        this.acc = acc;
    }

    /**
     * Static, so an Acc can be built on its own; an unset number reads 0.0 and punished reads
     * false.
     */
    public static class Acc {

        private double accTotal;
        private double accBalance;
        private double accFreeze;
        private double accBorrow;
        private boolean punished;
        /**
         * seven, month and all are stored exactly as set; nothing here ties them to accTotal or to
         * each other.
         */
        private double seven;
        private double month;
        private double all;

        public double getAccTotal() {
            return accTotal;
        }

        public void setAccTotal(double accTotal) {
            this.accTotal = accTotal;
        }

        public double getAccBalance() {
            return accBalance;
        }

        public void setAccBalance(double accBalance) {
            this.accBalance = accBalance;
        }

        public double getAccFreeze() {
            return accFreeze;
        }

        public void setAccFreeze(double accFreeze) {
            this.accFreeze = accFreeze;
        }

        public double getAccBorrow() {
            return accBorrow;
        }

        public void setAccBorrow(double accBorrow) {
            this.accBorrow = accBorrow;
        }

        public boolean isPunished() {
            return punished;
        }

        public void setPunished(boolean punished) {
            this.punished = punished;
        }

        public double getSeven() {
            return seven;
        }

        public void setSeven(double seven) {
            this.seven = seven;
        }

        public double getMonth() {
            return month;
        }

        public void setMonth(double month) {
            this.month = month;
        }

        public double getAll() {
            return all;
        }

        public void setAll(double all) {
            this.all = all;
        }
    }

}
