/*
 * Holds a success flag and a list of contract entries, each a title and a url; it extends no base
 * bean, so success is its own field.
 */
package com.midalor.entity;

import java.util.List;

public class AgreementsResponse {

    private boolean success;
    /**
     * Null until setContracts, and independent of success: a true flag does not guarantee a list.
     */
    private List<AgreementsResponse.Agreement> contracts;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<AgreementsResponse.Agreement> getContracts() {
        return contracts;
    }

    public void setContracts(List<AgreementsResponse.Agreement> contracts) {
        this.contracts = contracts;
    }

    public static class  Agreement {

        private String contractTitle;
        private String url;

        public String getContractTitle() {
            return contractTitle;
        }

        public void setContractTitle(String contractTitle) {
            this.contractTitle = contractTitle;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
