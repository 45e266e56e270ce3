/*
 * Immutable pair of title and content, built through Builder; any field left unset in the builder
 * stays null.
 */
package com.solnerix.business.view.flow;

/**
 * 流程图上的一个节点：标题和内容（如“已接单”和“操作人 时间”）。
 */
public class FlowPoint {

    private String title;
    private String content;

    private FlowPoint(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public static class Builder {
        private String title;
        private String content;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Copies the builder's current values, so the builder can be changed and built again
         * without affecting points already built.
         */
        public FlowPoint build() {
            return new FlowPoint(this);
        }
    }
}
