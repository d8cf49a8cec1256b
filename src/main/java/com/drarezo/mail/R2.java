/*
 * Mirrors the mail module's view ids under R2.id, where each field holds the value of the R.id
 * entry of the same name. Code that binds views can therefore refer to every id in this list
 * through R2 and get exactly the number that R gives. The class keeps no other state, and nothing
 * in it runs beyond reading these values.
 */
package com.drarezo.mail;

/**
 * The ButterKnife library copy of R: the ids the mail screens bind, as constants (the same values
 * as R's).
 */
public final class R2 {
    /**
     * A private constructor, so R2 is never instantiated; it exists only as a holder for the
     * nested id class.
     */
    private R2() {
    }

    /**
     * Lists the view ids, one field per id, in alphabetical order of name.
     */
    public static final class id {
        /**
         * Also private, so the id holder is only ever read through its static fields.
         */
        private id() {
        }

        /**
         * Every entry below copies its R.id counterpart one for one, so a layout id added to R
         * must get a matching line here before it can be used through R2.
         */
        public static final int account_list = R.id.account_list;
        public static final int add_new_account = R.id.add_new_account;
        public static final int btn_download = R.id.btn_download;
        public static final int chat_file_cancel = R.id.chat_file_cancel;
        public static final int chat_file_downloading = R.id.chat_file_downloading;
        public static final int chat_file_image = R.id.chat_file_image;
        public static final int chat_file_name = R.id.chat_file_name;
        public static final int chat_file_process = R.id.chat_file_process;
        public static final int chat_file_process_layout = R.id.chat_file_process_layout;
        public static final int chat_file_retry = R.id.chat_file_retry;
        public static final int check_all = R.id.check_all;
        public static final int delete_account = R.id.delete_account;
        public static final int iv_arrow_img = R.id.iv_arrow_img;
        public static final int iv_cancel = R.id.iv_cancel;
        public static final int iv_top = R.id.iv_top;
        public static final int iv_write = R.id.iv_write;
        public static final int ll_add_account_lay = R.id.ll_add_account_lay;
        public static final int ll_bottom_lay = R.id.ll_bottom_lay;
        public static final int ll_cancel = R.id.ll_cancel;
        public static final int ll_title_lay = R.id.ll_title_lay;
        public static final int mail_catalogue_lay = R.id.mail_catalogue_lay;
        public static final int mail_config_layout = R.id.mail_config_layout;
        public static final int recycler_view = R.id.recycler_view;
        public static final int sender = R.id.sender;
        public static final int tvCancel = R.id.tvCancel;
        public static final int tvDone = R.id.tvDone;
        public static final int tvEdit = R.id.tvEdit;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_del_option = R.id.tv_del_option;
        public static final int tv_flag_option = R.id.tv_flag_option;
        public static final int tv_option = R.id.tv_option;
        public static final int tv_read_option = R.id.tv_read_option;
        public static final int tv_sub_title = R.id.tv_sub_title;
        public static final int tv_title = R.id.tv_title;
    }
}
