/*
 * Share payload with a fluent Builder. Every setter writes into the one ShareContent the builder
 * creates, so each build() returns that same instance and later setter calls still change it.
 */
package com.sohu.kuaizhan.wrapper.share;

/**
 * 分享内容, 字段名与页面 SOHUZ.api.share_info() 返回的对象一致
 */
public class ShareContent {
    public String title;
    public String description;
    public String url;
    //分享图片url
    public String image;

    public static class Builder {
        /**
         * Created once per Builder and handed out by build() without copying.
         */
        private ShareContent mContent = new ShareContent();

        public Builder setTitle(String title) {
            mContent.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            mContent.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            mContent.url = url;
            return this;
        }

        public Builder setImage(String image) {
            mContent.image = image;
            return this;
        }

        public ShareContent build() {
            return mContent;
        }
    }
}
