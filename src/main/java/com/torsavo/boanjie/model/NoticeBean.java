/*
 * Holds the announcement list, and each entry carries only a title.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 公告
 */
public class NoticeBean extends BaseBean {

    /**
     * 公告列表
     */
    private List<AnnouncementEoListBean> announcementEoList;

    /**
     * Returns null, not an empty list, when no list was filled.
     */
    public List<AnnouncementEoListBean> getAnnouncementEoList() {
        return announcementEoList;
    }

    public static class AnnouncementEoListBean {

        /**
         * 标题
         */
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
