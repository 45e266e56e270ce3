/*
 * Holds a list of batch records together with a count and a total, on top of RXFBaseBean. Each
 * Batch carries money amounts, time strings, a remark, a message and a checked flag that starts
 * false. The two toString methods nest: the outer one prints only the list, which in turn calls
 * each Batch's toString.
 */
package com.midalor.entity;

import java.util.List;

public class BatchsResponse extends RXFBaseBean {

    /**
     * count and total are set on their own and neither is worked out from batchs, so they can
     * disagree with the list.
     */
    private int count;
    private double total;

    private List<Batch> batchs;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public List<Batch> getBatchs() {
        return batchs;
    }

    public void setBatchs(List<Batch> batchs) {
        this.batchs = batchs;
    }

    /**
     * Prints only batchs and leaves out count and total; a null list prints as "null", giving
     * BatchsResponse{batchs=null}.
     */
    @Override
    public String toString() {
        return "BatchsResponse{" +
                "batchs=" + batchs +
                '}';
    }

    public static class Batch {

        /**
         * Starts false on every new Batch; the accessors are isChecked and setChecked, so bean
         * tools see the property as checked.
         */
        private boolean isChecked=false;
        private String msg;

        private double actualReturnMoney;
        /**
         * excutionTime and exeTime are two separate fields with separate accessors; setting one
         * leaves the other unchanged.
         */
        private String excutionTime;
        private String batchId;
        /**
         * An int, so it reads 0 when never set.
         */
        private int batchNum;
        private double baseMoney;
        private double interestMoney;
        private String plainReturnTime;
        private String exeTime;
        private String batchRemarks;
        private double punishedMoney;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public double getActualReturnMoney() {
            return actualReturnMoney;
        }

        public void setActualReturnMoney(double actualReturnMoney) {
            this.actualReturnMoney = actualReturnMoney;
        }

        public String getExcutionTime() {
            return excutionTime;
        }

        public void setExcutionTime(String excutionTime) {
            this.excutionTime = excutionTime;
        }

        public String getBatchId() {
            return batchId;
        }

        public void setBatchId(String batchId) {
            this.batchId = batchId;
        }

        public int getBatchNum() {
            return batchNum;
        }

        public void setBatchNum(int batchNum) {
            this.batchNum = batchNum;
        }

        public double getBaseMoney() {
            return baseMoney;
        }

        public void setBaseMoney(double baseMoney) {
            this.baseMoney = baseMoney;
        }

        public double getInterestMoney() {
            return interestMoney;
        }

        public void setInterestMoney(double interestMoney) {
            this.interestMoney = interestMoney;
        }

        public String getPlainReturnTime() {
            return plainReturnTime;
        }

        public void setPlainReturnTime(String plainReturnTime) {
            this.plainReturnTime = plainReturnTime;
        }

        public String getExeTime() {
            return exeTime;
        }

        public void setExeTime(String exeTime) {
            this.exeTime = exeTime;
        }

        public String getBatchRemarks() {
            return batchRemarks;
        }

        public void setBatchRemarks(String batchRemarks) {
            this.batchRemarks = batchRemarks;
        }


        public double getPunishedMoney() {
            return punishedMoney;
        }

        public void setPunishedMoney(double punishedMoney) {
            this.punishedMoney = punishedMoney;
        }

        /**
         * Leaves out isChecked, msg, actualReturnMoney and excutionTime. A Batch with batchId b1,
         * batchNum 2 and no money set starts Batch{batchId='b1', batchNum=2, baseMoney=0.0.
         */
        @Override
        public String toString() {
            return "Batch{" +
                    "batchId='" + batchId + '\'' +
                    ", batchNum=" + batchNum +
                    ", baseMoney=" + baseMoney +
                    ", interestMoney=" + interestMoney +
                    ", plainReturnTime='" + plainReturnTime + '\'' +
                    ", exeTime='" + exeTime + '\'' +
                    ", batchRemarks='" + batchRemarks + '\'' +
                    ", punishedMoney=" + punishedMoney +
                    '}';
        }
    }
}
