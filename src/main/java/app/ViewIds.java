/*
 * Gives the layout view ids that the screens look up a second set of names. Each constant holds
 * the value of the R.id entry of the same name in this package's R. MainActivity reads
 * viewPagerMain, bottomNavigationView and fabToTheTop from here rather than from R.id.
 */
package app;

/** The view ids that the screens look up, under the names the code reads. */
public final class ViewIds {
    /**
     * Each field is assigned once, when the class initialises, from its R.id entry. If a view id
     * is renamed or removed from the layouts, this file stops compiling instead of failing later
     * at a lookup.
     */
    public static final int appbarLayout = R.id.appbarLayout;
    /**
     * MainActivity's navigation listener maps this view's menu items to pages 0, 1 and 2 of the
     * viewPagerMain pager.
     */
    public static final int bottomNavigationView = R.id.bottomNavigationView;
    public static final int buttonEmptySaved = R.id.buttonEmptySaved;
    public static final int buttonUploadVideo = R.id.buttonUploadVideo;
    public static final int cardImg1 = R.id.cardImg1;
    public static final int cardImg2 = R.id.cardImg2;
    public static final int cardImg3 = R.id.cardImg3;
    public static final int cardSubmit = R.id.cardSubmit;
    public static final int coordinatorLayout = R.id.coordinatorLayout;
    public static final int coordinatorLayoutContent = R.id.coordinatorLayoutContent;
    public static final int coordinatorLayoutUploadContent = R.id.coordinatorLayoutUploadContent;
    public static final int editTextEmail = R.id.editTextEmail;
    public static final int editTextName = R.id.editTextName;
    public static final int edtMessage = R.id.edtMessage;
    /**
     * MainActivity gives this button a FabScrollListener.
     */
    public static final int fabToTheTop = R.id.fabToTheTop;
    public static final int imageViewOptionFeedback = R.id.imageViewOptionFeedback;
    public static final int imageViewOptionIssues = R.id.imageViewOptionIssues;
    public static final int imageViewToTheTop = R.id.imageViewToTheTop;
    /**
     * The names keep the layout's spelling, underscores included, because each one must match its
     * R.id entry exactly.
     */
    public static final int imageView_upload_cancel = R.id.imageView_upload_cancel;
    public static final int imgSS1 = R.id.imgSS1;
    public static final int imgSS2 = R.id.imgSS2;
    public static final int imgSS3 = R.id.imgSS3;
    public static final int layoutCheckUpdate = R.id.layoutCheckUpdate;
    public static final int layoutFeedback = R.id.layoutFeedback;
    public static final int layoutOptionFeedback = R.id.layoutOptionFeedback;
    public static final int layoutOptionIssues = R.id.layoutOptionIssues;
    public static final int layoutPrivacy = R.id.layoutPrivacy;
    public static final int layoutRateApp = R.id.layoutRateApp;
    public static final int layoutShareApp = R.id.layoutShareApp;
    public static final int progressBar_video_upload = R.id.progressBar_video_upload;
    public static final int recyclerViewContents = R.id.recyclerViewContents;
    public static final int recyclerViewRelatedContents = R.id.recyclerViewRelatedContents;
    public static final int recyclerViewSaved = R.id.recyclerViewSaved;
    public static final int swipeRefreshLayoutSaved = R.id.swipeRefreshLayoutSaved;
    public static final int textViewEmptySaved = R.id.textViewEmptySaved;
    public static final int textViewVersionName = R.id.textViewVersionName;
    public static final int textView_progress_count = R.id.textView_progress_count;
    public static final int textView_select_content = R.id.textView_select_content;
    public static final int textView_select_video = R.id.textView_select_video;
    public static final int toolBarSetting = R.id.toolBarSetting;
    public static final int toolBarUploadContent = R.id.toolBarUploadContent;
    public static final int toolbar_feedback = R.id.toolbar_feedback;
    /**
     * MainActivity hangs its three tab pages on this pager.
     */
    public static final int viewPagerMain = R.id.viewPagerMain;
}
