/*
 * Holds a transactions report as a Report subclass whose own content is a single TransactionsData
 * block of column arrays. Text columns are String arrays and amounts are double arrays, each bound
 * to a snake_case @Data name. json() obtains a JSON handler from Globals for this class together
 * with the nested data class. The accessors only store and return references; nothing here
 * validates or totals amounts.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class ReportTransactions extends Report {
    @Data(name = "data")
    protected TransactionsData mData;

    /**
     * TransactionsData is listed next to the outer class so the handler is given the nested type
     * as well.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(ReportTransactions.class, new Class[]{TransactionsData.class});
    }

    public TransactionsData getData() {
        return mData;
    }

    public void setData(TransactionsData data) {
        mData = data;
    }

    /**
     * One array per column. The setters take arrays of any length, so code that reads a row by a
     * shared index must check the lengths itself.
     */
    public static class TransactionsData {
        @Data(name = "merchant_code")
        private String[] mMerchantCode;

        @Data(name = "merchant_name")
        private String[] mMerchantName;

        @Data(name = "journal_description")
        private String[] mJournalDescription;

        /**
         * Date and time arrive as raw strings with no parsing here, so any format rules belong to
         * the code that reads them.
         */
        @Data(name = "tran_datetime")
        private String[] mTranDateTime;

        @Data(name = "debit")
        private double[] mDebit;

        @Data(name = "credit")
        private double[] mCredit;

        /**
         * balance and previous_balance are stored as received; nothing here checks them against
         * debit and credit.
         */
        @Data(name = "balance")
        private double[] mBalance;

        @Data(name = "previous_balance")
        private double[] mPreviousBalance;

        /**
         * Getters hand out the stored array, not a copy.
         */
        public String[] getMerchantCode() {
            return mMerchantCode;
        }

        public void setMerchantCode(String[] merchantCode) {
            mMerchantCode = merchantCode;
        }

        public String[] getMerchantName() {
            return mMerchantName;
        }

        public void setMerchantName(String[] merchantName) {
            mMerchantName = merchantName;
        }

        public String[] getJournalDescription() {
            return mJournalDescription;
        }

        public void setJournalDescription(String[] journalDescription) {
            mJournalDescription = journalDescription;
        }

        public String[] getTranDateTime() {
            return mTranDateTime;
        }

        public void setTranDateTime(String[] tranDateTime) {
            mTranDateTime = tranDateTime;
        }

        public double[] getDebit() {
            return mDebit;
        }

        public void setDebit(double[] debit) {
            mDebit = debit;
        }

        public double[] getCredit() {
            return mCredit;
        }

        public void setCredit(double[] credit) {
            mCredit = credit;
        }

        public double[] getBalance() {
            return mBalance;
        }

        public void setBalance(double[] balance) {
            mBalance = balance;
        }

        public double[] getPreviousBalance() {
            return mPreviousBalance;
        }

        public void setPreviousBalance(double[] previousBalance) {
            mPreviousBalance = previousBalance;
        }
    }
}
