/*
 * Response model for the banner carousel: a list of entries, each with an image URL, a jump URL
 * and a name. Field names keep their underscores and must match the response keys exactly if bound
 * by name.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 轮播图
 */
public class BannerBean extends BaseBean {

    /**
     * 轮播图
     */
    private List<BannerListBean> bannerList;

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public static class BannerListBean {

        /**
         * 图片地址
         */
        private String pic_url;
        /**
         * 跳转地址
         */
        private String jump_url;
        /**
         * 名称
         */
        private String banner_name;

        public String getPic_url() {
            return pic_url;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getBanner_name() {
            return banner_name;
        }
    }
}
