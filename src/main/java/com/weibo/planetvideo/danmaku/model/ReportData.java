/*
 * A two-level list of report reasons: classes, each with its tags. Both levels implement
 * IComplaintItem, so code can handle either one through its id and title alone; only a tag carries
 * an extra tip text.
 */
package com.weibo.planetvideo.danmaku.model;

import java.util.List;

/**
 * The report reasons: classes, each with its tags.
 */
public class ReportData {
    private List<ClassesBean> classes;

    public List<ClassesBean> getClasses() {
        return classes;
    }

    /**
     * The common view of a class and a tag: an id and a display title.
     */
    public interface IComplaintItem {
        String getId();

        String getTitle();
    }

    public static class ClassesBean implements IComplaintItem {
        private String id;
        private String title;
        private List<TagsBean> tags;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public static class TagsBean implements IComplaintItem {
            private String id;
            private String tip;
            private String title;

            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getTitle() {
                return title;
            }

            public String getTip() {
                return tip;
            }
        }
    }
}
