/*
 * Holds four running money figures for an account as plain doubles. Each figure is read and
 * written only through its own getter and setter. Unlike the other entity classes here, it has no
 * json() accessor and no @Data names.
 */
package com.mivivik.retailpay.data.entities;

public class AccountBalance {

    /**
     * Every field starts at 0.0 until its setter runs, so a fresh instance reads as a zero balance
     * with zero totals.
     */
    private double mBalance;
    private double mTotalPaidSubscriptions;
    private double mTotalReferralMoney;
    private double mTotalMoneyTransferred;

    public double getBalance() {
        return mBalance;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public double getTotalPaidSubscriptions() {
        return mTotalPaidSubscriptions;
    }

    public void setTotalPaidSubscriptions(double totalPaidSubscriptions) {
        mTotalPaidSubscriptions = totalPaidSubscriptions;
    }

    public double getTotalReferralMoney() {
        return mTotalReferralMoney;
    }

    public void setTotalReferralMoney(double totalReferralMoney) {
        mTotalReferralMoney = totalReferralMoney;
    }

    public double getTotalMoneyTransferred() {
        return mTotalMoneyTransferred;
    }

    public void setTotalMoneyTransferred(double totalMoneyTransferred) {
        mTotalMoneyTransferred = totalMoneyTransferred;
    }

}
