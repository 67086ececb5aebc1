/*
 * Shows the detail screen for one campsite: it fetches the campsite record by id, then fills the
 * header, the facility icons, the image pager, both rating bars, the collect and comment counters
 * and the comment list from that single stored response. Every later action (collect, un-collect,
 * comment, score, delete, edit, share and the three navigation choices) reads from that stored
 * response or from mCampsiteId and posts through HttpManager. Each success callback updates only
 * the views it affects. The collect and comment counters are parsed once from the response and
 * then adjusted locally instead of being refetched. Clicks inside the navigation popup are routed
 * back into this fragment's onClick, so the navigate button must create popupWindow before any
 * popup item can be handled.
 */
package com.dalderio.wowo.fragment.campsite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.activity.RoutePlanActivity;
import com.dalderio.wowo.custom.GuideDialog;
import com.dalderio.wowo.custom.NavigatePopupWindow;
import com.dalderio.wowo.custom.PagerScrollView;
import com.dalderio.wowo.data.Constant;
import com.dalderio.wowo.data.Screen;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.entity.Comment;
import com.dalderio.wowo.entity.Image;
import com.dalderio.wowo.entity.response.CampsiteDetailResponse;
import com.dalderio.wowo.entity.response.CommentResponse;
import com.dalderio.wowo.entity.response.DeleteCampsiteResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.entity.response.ScoreResponse;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.fragment.mypage.MypageFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.AddressUtil;
import com.dalderio.wowo.utils.BitmapManager;
import com.dalderio.wowo.utils.DateUtil;
import com.dalderio.wowo.utils.DialogUtil;
import com.dalderio.wowo.utils.Dip2px;
import com.dalderio.wowo.utils.ToastUtil;
import com.dalderio.wowo.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 营地详情
 *
 */
@SuppressLint("ValidFragment")
public class CampDetailFragment extends BaseFragment {
    /**
     * Latest detail record from the server. It stays null until getCampsiteDetail succeeds, so
     * initView, navigate, "more", share and the avatar click all check it before use.
     */
    private CampsiteDetailResponse campsiteDetailResponse;
    private BitmapManager        mBitmapManager;
    private ImageButton          moreButton;
    private LinearLayout         mButtonsLayout;
    private ImageButton          mParkPaymentButton;
    private ImageButton          mNavigateBtn;
    private ImageButton          mBackBtn;
    private ImageButton          mCanParkButton;
    private ImageButton          mCanTrailerButton;
    private ImageButton          mHasWaterButton;
    private ImageButton          mHasElectricButton;
    private ImageButton          mHasToiletButton;
    private ImageButton          mCanCookingButton;
    private ImageButton          mHasMarketsButton;
    private ImageButton          mCanFishingButton;
    private ImageButton          mCanSwimmingButton;
    private ImageButton          mHasTentButton;
    private RelativeLayout       mImageLayout;
    private LinearLayout         mCommentsLayout;
    private TextView             mTitleText;
    private TextView             mAddressText;
    private TextView             mTimeText;
    private TextView             mCampsiteNameText;
    private TextView             mDescriptionText;
    private RatingBar            mScoreBar;
    private TextView             mGiveScoreText;
    private RatingBar            mGiveScoreBar;
    private ImageView            mHeadImageView;
    private Button               mCollectButton;
    private Button               mCollectCancelButton;
    private Button               mCommentButton;
    private Button               mEditButton;
    private Button               mDeleteButton;
    private ImageButton          mShareButton;
    private ViewPager            mPicViewPager;
    /**
     * Campsite id sent with the fetch, collect, un-collect, comment and score requests. Only the
     * two-argument constructor sets it, so the no-argument constructor leaves it at 0.
     */
    private int mCampsiteId;
    private RelativeLayout       mCommentLayout;
    private ImageButton          mCancelCommentButton;
    private Button               mSendMessageButton;
    private EditText             mCommentText;
    /**
     * Five page-indicator dots for the image pager; initViewPager shows them according to the
     * image count and MyOnPageChangeListener switches their drawables.
     */
    private ImageView            mPage0;
    private ImageView            mPage1;
    private ImageView            mPage2;
    private ImageView            mPage3;
    private ImageView            mPage4;
    private PagerScrollView     mScrollView;
    /**
     * Rating this user already gave, parsed from the response. The rating listener compares
     * against it, so restoring the saved rating with setRating does not open a new score prompt.
     */
    private float userScore = 0;
    /**
     * Set to true when the response says the user has scored, or after giveScore succeeds. The
     * touch listener then shows a toast instead of letting the user rate again.
     */
    private boolean isAddScore;
    /**
     * Decides how back and a successful delete leave the screen: finish the hosting activity when
     * true, otherwise pop this fragment with removeContent.
     */
    private boolean isFromActivity;
    /**
     * Parsed from the response's collect count, then incremented or decremented locally after each
     * collect or un-collect request succeeds.
     */
    private int collectionCount;
    /**
     * Parsed from the response's comment count and incremented locally each time sendComment
     * succeeds.
     */
    private int commentCount;
    /**
     * Created anew on each navigate click. The tv_cancel and tv_navi_* branches dismiss it, so
     * those clicks can only arrive after it exists.
     */
    NavigatePopupWindow popupWindow;
    /**
     * Leaves mCampsiteId at 0 and isFromActivity false, so a fragment built this way fetches
     * campsite 0 and pops itself on back.
     */
    public CampDetailFragment() {
        super();
    }

    /**
     * Normal entry point: the id selects which campsite is loaded, and the flag picks the exit
     * path used by back and delete.
     */
    public CampDetailFragment(int campsiteId,boolean isFromActivity) {
        super();
        this.isFromActivity = isFromActivity;
        mCampsiteId = campsiteId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root layout params are not resolved against container,
        // and the view is returned for the fragment to attach.
        View view = inflater.inflate(R.layout.post_detail, null);

        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
        mNavigateBtn = (ImageButton) view.findViewById(R.id.btn_navigate);

        mTitleText = (TextView) view.findViewById(R.id.tv_title);
        mAddressText = (TextView) view.findViewById(R.id.tv_address);
        mParkPaymentButton = (ImageButton) view.findViewById(R.id.btn_parking);
        mHeadImageView = (ImageView) view.findViewById(R.id.iv_user_head);
        mTimeText = (TextView) view.findViewById(R.id.tv_time);
        mCampsiteNameText = (TextView) view.findViewById(R.id.tv_campsite_name);
        mDescriptionText = (TextView) view.findViewById(R.id.tv_description);
        mCollectButton = (Button) view.findViewById(R.id.btn_collect);
        mCollectCancelButton = (Button) view.findViewById(R.id.btn_collect_cancel);
        mCommentButton = (Button) view.findViewById(R.id.btn_comment);
        mGiveScoreBar = (RatingBar) view.findViewById(R.id.rb_give_score);
        mScoreBar = (RatingBar) view.findViewById(R.id.rb_score);
        mCanParkButton = (ImageButton) view.findViewById(R.id.cb_can_park);
        mCanTrailerButton = (ImageButton) view.findViewById(R.id.cb_can_trailer);
        mHasWaterButton = (ImageButton) view.findViewById(R.id.cb_has_water);
        mHasElectricButton = (ImageButton) view.findViewById(R.id.cb_has_electric);
        mHasToiletButton = (ImageButton) view.findViewById(R.id.cb_has_toilet);
        mCanCookingButton = (ImageButton) view.findViewById(R.id.cb_can_cooking);
        mHasMarketsButton = (ImageButton) view.findViewById(R.id.cb_has_markets);
        mCanFishingButton = (ImageButton) view.findViewById(R.id.cb_can_fishing);
        mCanSwimmingButton = (ImageButton) view.findViewById(R.id.cb_can_swimming);
        mHasTentButton = (ImageButton) view.findViewById(R.id.cb_has_tent);
        mButtonsLayout = (LinearLayout)view.findViewById(R.id.ll_btns);
        mPicViewPager = (ViewPager) view.findViewById(R.id.vp_pics);
        mImageLayout = (RelativeLayout)view.findViewById(R.id.rl_images);
        mPage0 = (ImageView)view.findViewById(R.id.page0);
        mPage1 = (ImageView)view.findViewById(R.id.page1);
        mPage2 = (ImageView)view.findViewById(R.id.page2);
        mPage3 = (ImageView)view.findViewById(R.id.page3);
        mPage4 = (ImageView)view.findViewById(R.id.page4);
        mScrollView = (PagerScrollView)view.findViewById(R.id.scrollView);
        mCommentLayout = (RelativeLayout)view.findViewById(R.id.rl_comment);
        mCancelCommentButton = (ImageButton)view.findViewById(R.id.btn_cancel_comment);
        mSendMessageButton = (Button)view.findViewById(R.id.btn_send_message);
        mCommentText = (EditText)view.findViewById(R.id.et_comment);
        mCommentsLayout = (LinearLayout)view.findViewById(R.id.ll_comment);
        mGiveScoreText = (TextView)view.findViewById(R.id.tv_give_score);
        mEditButton = (Button)view.findViewById(R.id.btn_edit);
        mDeleteButton = (Button)view.findViewById(R.id.btn_delete);
        mShareButton = (ImageButton)view.findViewById(R.id.btn_share);

        // The image area is made square at full screen width, so a 1080 px wide screen gives a
        // 1080 x 1080 pager.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
        params.width = Screen.screenWidth;
        params.height = params.width;
        mImageLayout.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mCanParkButton.getLayoutParams();
        // Each facility icon gets one fifth of the screen width left after 80 dp of margins. For
        // example, at width 1080 and density 3, 80 dp is 240 px, so (1080 - 240) / 5 = 168 px
        // square.
        params2.width = (Screen.screenWidth - Dip2px.dip2px(mActivity, 80)) / 5;
        //设置控件宽度高度一样
        params2.height = params2.width;
        // One LayoutParams instance is shared by all ten facility buttons, so any later change to
        // it resizes every one of them together.
        mCanParkButton.setLayoutParams(params2);
        mCanTrailerButton.setLayoutParams(params2);
        mHasWaterButton.setLayoutParams(params2);
        mHasElectricButton.setLayoutParams(params2);
        mHasToiletButton.setLayoutParams(params2);
        mCanCookingButton.setLayoutParams(params2);
        mHasMarketsButton.setLayoutParams(params2);
        mCanFishingButton.setLayoutParams(params2);
        mCanSwimmingButton.setLayoutParams(params2);
        mHasTentButton.setLayoutParams(params2);

        // The fragment is the click listener for every button, including those in the comment
        // panel; onClick dispatches on the view id.
        mBackBtn.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        mHeadImageView.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mNavigateBtn.setOnClickListener(this);
        mCollectButton.setOnClickListener(this);
        mCollectCancelButton.setOnClickListener(this);
        mCommentButton.setOnClickListener(this);
        mCancelCommentButton.setOnClickListener(this);
        mSendMessageButton.setOnClickListener(this);
        mPicViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Fires for both user and programmatic rating changes because fromUser is ignored. Only a
        // value different from userScore opens the confirmation, and the float is truncated, so
        // 3.5 becomes "3". When the dialog is cancelled the bar is reset to 0, which fires this
        // listener again; with userScore still 0 that change matches and no second prompt appears.
        mGiveScoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(rating != userScore){
                    giveScore(String.valueOf((int)rating));
                }
            }
        });
        
        // Returns false so the touch still reaches the rating bar. Once a score exists the bar is
        // indicator-only, and the toast explains why nothing changes.
        mGiveScoreBar.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isAddScore){
                    ToastUtil.showShortToast(mActivity, mActivity.getString(R.string.has_give_score));
                }
                return false;
            }
        });
 
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // BitmapManager is created only once. initView runs first so that a retained response
        // refills a recreated view at once, and does nothing when no data has loaded yet. The
        // fetch then refreshes everything.
        super.onActivityCreated(savedInstanceState);
        if (mBitmapManager == null) {
            mBitmapManager = new BitmapManager(mActivity);
        }
        initView();
        getCampsiteDetail();
        
    }
    
    /**
     * Posts the user's credentials and the campsite id. On success it stores the typed response
     * and repopulates the whole screen through initView; only the success path is handled here.
     */
    private void getCampsiteDetail(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", WoxingApplication.userId);
        params.put("access_token", WoxingApplication.accessToken);
        params.put("campsite_id", String.valueOf(mCampsiteId));
        HttpManager httpManager = new HttpManager(mActivity,true,true);
        httpManager.post("https://203.0.113.10/campsite/get_campsite", params, CampsiteDetailResponse.class, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(Response response) {
                campsiteDetailResponse = (CampsiteDetailResponse) response;
                
                
                initView();
            }
        });
    }
    
    /**
     * Fills every view from campsiteDetailResponse and does nothing while it is null. Several
     * fields are numeric strings read with parseInt or parseFloat, so an empty or non-numeric
     * value throws here.
     */
    private void initView(){
        if(campsiteDetailResponse != null){
            if(!TextUtils.isEmpty(campsiteDetailResponse.getAddress())){
                mAddressText.setText(campsiteDetailResponse.getAddress());
            }else{
                mAddressText.setText(mActivity.getString(R.string.have_no_location));
            }
            
            final SystemSetting setting = new SystemSetting(mActivity);
            // Owner check: when the signed-in user created the campsite, the edit and delete
            // buttons show and scoring is hidden. Any other viewer gets the scoring bar instead.
            if(WoxingApplication.userId.equals(campsiteDetailResponse.getUser_id())){
                mEditButton.setVisibility(View.VISIBLE);
                mDeleteButton.setVisibility(View.VISIBLE);
                mGiveScoreBar.setVisibility(View.GONE);
                mGiveScoreText.setVisibility(View.GONE);
                // The owner guide shows until its dialog is dismissed, which stores "OK" under the
                // key. Until then it is shown again every time initView runs, which is twice on
                // first load.
                if(TextUtils.isEmpty(setting.getValue("key_guide_detail_my"))){
                    new GuideDialog(mActivity, R.drawable.guide_detail_my, new GuideDialog.GuideDismissListener() {
                        
                        @Override
                        public void onDialogDissmiss() {
                            setting.setValue("key_guide_detail_my", "OK");
                        }
                    }).show();
                }
            }else{
                mEditButton.setVisibility(View.GONE);
                mDeleteButton.setVisibility(View.GONE);
                mGiveScoreBar.setVisibility(View.VISIBLE);
                mGiveScoreText.setVisibility(View.VISIBLE);
                // userScore is set before setRating so the rating listener sees an equal value and
                // does not prompt. The bar is then locked as an indicator.
                if(campsiteDetailResponse.isIs_add_score()){
                    isAddScore = true;
                    userScore = Float.parseFloat(campsiteDetailResponse.getUser_score());
                    mGiveScoreBar.setRating(Float.parseFloat(campsiteDetailResponse.getUser_score()));
                    mGiveScoreBar.setIsIndicator(true);
                }else{
                    isAddScore = false;
                }
                if(TextUtils.isEmpty(setting.getValue("key_guide_detail_other"))){
                    new GuideDialog(mActivity, R.drawable.guide_detail_other, new GuideDialog.GuideDismissListener() {
                        
                        @Override
                        public void onDialogDissmiss() {
                            setting.setValue("key_guide_detail_other", "OK");
                        }
                    }).show();
                }
            }
            // A park-payment value of 0 selects the "no charge" drawable and any other number
            // selects the "charge" one. The button is disabled, so it only displays the state.
            if(Integer.parseInt(campsiteDetailResponse.getIs_park_payment()) == 0){
                mParkPaymentButton.setBackgroundResource(R.drawable.parking_charge_no);
            }else{
                mParkPaymentButton.setBackgroundResource(R.drawable.parking_charge_yes);
            }
            mParkPaymentButton.setEnabled(false);
            
            // An empty description hides the text view completely instead of leaving a blank line.
            if (!TextUtils.isEmpty(campsiteDetailResponse.getDescription())){
                mDescriptionText.setVisibility(View.VISIBLE);
                mDescriptionText.setText(campsiteDetailResponse.getDescription());
            }else{
                mDescriptionText.setVisibility(View.GONE);
            }
            
            mCampsiteNameText.setText(campsiteDetailResponse.getName());
            mScoreBar.setRating(Float.parseFloat(campsiteDetailResponse.getScore()));
            // The count is kept as an int for the later ±1 updates, while the button text is first
            // set from the raw string.
            collectionCount = Integer.parseInt(campsiteDetailResponse.getUser_collect_count());
            // Collect and collect-cancel are swapped with INVISIBLE rather than GONE so they keep
            // their layout space, and whichever one is visible carries the count.
            if(campsiteDetailResponse.isIs_collect()){
                mCollectButton.setVisibility(View.INVISIBLE);
                mCollectCancelButton.setVisibility(View.VISIBLE);
                mCollectCancelButton.setText(campsiteDetailResponse.getUser_collect_count());
            }else{
                mCollectButton.setVisibility(View.VISIBLE);
                mCollectCancelButton.setVisibility(View.INVISIBLE);
                mCollectButton.setText(campsiteDetailResponse.getUser_collect_count());
            }
            // Same pattern as the collect count: an int copy for increments, with the raw string
            // shown on the button.
            commentCount = Integer.parseInt(campsiteDetailResponse.getComment_count());
            mCommentButton.setText(campsiteDetailResponse.getComment_count());
            
            if(!TextUtils.isEmpty(campsiteDetailResponse.getType())){
                // The numeric type indexes Constant.typeMap to get the page title. An empty type
                // leaves the title unchanged.
                mTitleText.setText(Constant.typeMap.get(Integer.parseInt(campsiteDetailResponse.getType())));
            }
            
            // The line shows the creator's name, then 发现于, then the creation date formatted by
            // DateUtil.
            mTimeText.setText(campsiteDetailResponse.getUser().getName()+"发现于"+DateUtil.getFormatDate(campsiteDetailResponse.getCreated_at()));
            
            // Loads the creator's avatar asynchronously through BitmapManager into the header
            // image.
            mBitmapManager.loadBitmap(campsiteDetailResponse.getUser().getIcon(), mHeadImageView);

            // The facility grid is shown only for type 0 and hidden for any other type. When type
            // is empty, the grid keeps whatever visibility it already had.
            if(!TextUtils.isEmpty(campsiteDetailResponse.getType())){
                if(Integer.parseInt(campsiteDetailResponse.getType()) == 0){
                    
                    // Each facility flag follows the same rule: 0 selects the plain icon and any
                    // other number selects the matching "_on" icon.
                    if(Integer.parseInt(campsiteDetailResponse.getIs_can_park()) == 0){
                        //禁止停车
                        mCanParkButton.setBackgroundResource(R.drawable.btn_p1);
                    }else{
                        //允许停车
                        mCanParkButton.setBackgroundResource(R.drawable.btn_p1_on);
                    }
                    //拖车
                    if(Integer.parseInt(campsiteDetailResponse.getIs_can_trailer()) == 0){
                        //不可拖车
                        mCanTrailerButton.setBackgroundResource(R.drawable.btn_p2);
                    }else{
                        //可拖车
                        mCanTrailerButton.setBackgroundResource(R.drawable.btn_p2_on);
                    }
                    //水源
                    if(Integer.parseInt(campsiteDetailResponse.getIs_has_water()) == 0){
                        //无水源
                        mHasWaterButton.setBackgroundResource(R.drawable.btn_water);
                    }else{
                        //有水源
                        mHasWaterButton.setBackgroundResource(R.drawable.btn_water_on);
                    }
                    //电源
                    if(Integer.parseInt(campsiteDetailResponse.getIs_has_electric()) == 0){
                        //无电源
                        mHasElectricButton.setBackgroundResource(R.drawable.btn_electric);
                    }else{
                        //有电源
                        mHasElectricButton.setBackgroundResource(R.drawable.btn_electric_on);
                    }
                    //卫生间
                    if(Integer.parseInt(campsiteDetailResponse.getIs_has_toilet()) == 0){
                        //无卫生间
                        mHasToiletButton.setBackgroundResource(R.drawable.btn_tolet);
                    }else{
                        //有卫生间
                        mHasToiletButton.setBackgroundResource(R.drawable.btn_tolet_on);
                    }
                    //有市场
                    if(Integer.parseInt(campsiteDetailResponse.getIs_has_markets()) == 0){
                        //无市场
                        mHasMarketsButton.setBackgroundResource(R.drawable.btn_shopping);
                    }else{
                        //有市场
                        mHasMarketsButton.setBackgroundResource(R.drawable.btn_shopping_on);
                    }
                    //可烧烤
                    if(Integer.parseInt(campsiteDetailResponse.getIs_can_cooking()) == 0){
                        //不可烧烤
                        mCanCookingButton.setBackgroundResource(R.drawable.btn_cook);
                    }else{
                        //可烧烤
                        mCanCookingButton.setBackgroundResource(R.drawable.btn_cook_on);
                    }
                    //可钓鱼
                    if(Integer.parseInt(campsiteDetailResponse.getIs_can_fishing()) == 0){
                        //不可钓鱼
                        mCanFishingButton.setBackgroundResource(R.drawable.btn_fish);
                    }else{
                        //可钓鱼
                        mCanFishingButton.setBackgroundResource(R.drawable.btn_fish_on);
                    }
                    //可游泳
                    if(Integer.parseInt(campsiteDetailResponse.getIs_can_swimming()) == 0){
                        //不可游泳
                        mCanSwimmingButton.setBackgroundResource(R.drawable.btn_swim);
                    }else{
                        //可游泳
                        mCanSwimmingButton.setBackgroundResource(R.drawable.btn_swim_on);
                    }
                    //可搭帐篷
                    if(Integer.parseInt(campsiteDetailResponse.getIs_can_tent()) == 0){
                        //不可搭帐篷
                        mHasTentButton.setBackgroundResource(R.drawable.btn_tent);
                    }else{
                        //可搭帐篷
                        mHasTentButton.setBackgroundResource(R.drawable.btn_tent_on);
                    }
                    // The grid is made visible only after all ten icons have their drawables.
                    mButtonsLayout.setVisibility(View.VISIBLE);
                }else{
                    mButtonsLayout.setVisibility(View.GONE);
                }
            }
            
            // The pager and the comment list are rebuilt from the same response on every initView
            // call, so a refetch replaces them.
            initViewPager(campsiteDetailResponse.getImages());
            initComment(campsiteDetailResponse.getComment());
        }
    }
    
    /**
     * Clears and rebuilds the comment rows from the list. An empty list leaves the area empty, and
     * a null list would throw in the loop. The time is shown as the raw string, unlike the
     * formatted header date.
     */
    private void initComment(List<Comment> comments){
        mCommentsLayout.removeAllViews();
        for (final Comment comment : comments) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.comment_item, null);
            ImageView headImage = (ImageView)v.findViewById(R.id.iv_user_img);
            TextView usernameText = (TextView)v.findViewById(R.id.tv_user_name);
            TextView commentText = (TextView)v.findViewById(R.id.tv_comment);
            TextView timeText = (TextView)v.findViewById(R.id.tv_time);
            headImage.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Tapping a commenter's avatar opens that user's page on the back stack, using
                    // the id and name carried in the comment.
                    mActivity.replaceContent(new MypageFragment(comment.getUser_id(),comment.getUser_name(),false), true);
                }
            });
            mBitmapManager.loadBitmap(comment.getIcon(), headImage);
            usernameText.setText(comment.getUser_name());
            commentText.setText(comment.getComment());
            timeText.setText(comment.getCreated_at());
            mCommentsLayout.addView(v);
        }
    }

    /**
     * Builds one page view per image up front and keeps them all in memory. Dots appear only once
     * a second image exists: at i == 1, dots 0 and 1 show together, so one image shows no dots and
     * three images show dots 0 to 2. Images past the fifth still get pages but no dot.
     */
    private void initViewPager(List<Image> images) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final ArrayList<View> views= new ArrayList<View>();
        for (int i = 0; i < images.size(); i++) {
            if(i==1){
                mPage0.setVisibility(View.VISIBLE);
                mPage1.setVisibility(View.VISIBLE);
            }else if(i==2){
                mPage2.setVisibility(View.VISIBLE);
            }else if(i==3){
                mPage3.setVisibility(View.VISIBLE);
            }else if(i==4){
                mPage4.setVisibility(View.VISIBLE);
            }
            View v = inflater.inflate(R.layout.image_item, null);
            ImageView imageItem = (ImageView)v.findViewById(R.id.iv_image);
            mBitmapManager.loadBitmap(images.get(i).getImage_url(), imageItem);
            
            views.add(v);
        }
        // Adapter over the prebuilt views. instantiateItem adds the stored view and returns it as
        // the page key, which is why isViewFromObject can compare by identity. destroyItem removes
        // the view, and it can be re-added later because it is never discarded.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            /**
             * 验证当前显示的是否为你要的那个对象
             */
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            /**
             * 返回当前要显示数据的多少
             */
            public int getCount() {
                return views.size();
            }
            /**
             * 销毁当前的对象(类似于ListView中getview中复用的对象被销毁掉了)
             */
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }
            /**
             * 用于生成在当前的View(ViewPager)中需要显示的对象，主要用于加载数据，生成新的对象
             */
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        // Setting a new adapter replaces any pages from an earlier load.
        mPicViewPager.setAdapter(mPagerAdapter);
    }
    
    @Override
    public void onClick(View v) {
        // One switch handles this fragment's own buttons and the items of NavigatePopupWindow,
        // which is built with this fragment as its listener.
        switch (v.getId()) {
            case R.id.btn_back:
                // Same exit choice as after a successful delete, but no result code is set here.
                if(isFromActivity){
                    mActivity.finish();
                }else{
                    mActivity.removeContent();
                }
                break;
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_navigate:
                // The popup opens only after the detail has loaded, because the navigation
                // branches read the campsite coordinates.
                if(campsiteDetailResponse != null){
                    popupWindow = new NavigatePopupWindow(mActivity,this,false);
                    // 设置layout在PopupWindow中显示的位置
                    popupWindow.showAtLocation(mActivity.findViewById(R.id.main),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            // Opens the full comment list for this campsite, keyed by the id the server returned.
            case R.id.btn_more:
                if(campsiteDetailResponse != null)
                    mActivity.replaceContent(new CommentsFragment(campsiteDetailResponse.getId()), true);
                break;
            case R.id.btn_share:
                // ShareSDK is initialized with the app key on every share tap, right before the
                // share sheet is built.
                ShareSDK.initSDK(getActivity(), "YOUR_SHARESDK_APP_KEY");
                showShare();
                break;
            case R.id.tv_navi_woxing:
                popupWindow.dismiss();
                // Navigation needs the device position that LocationService keeps as strings. When
                // it is empty, a toast is shown and onClick returns after the popup has already
                // been dismissed.
                if (TextUtils.isEmpty(LocationService.latitude)) {
                    ToastUtil.showShortToast(mActivity,"没有获取到当前位置...");
                    return;
                }
                //开始导航
                Intent intent = new Intent(mActivity, RoutePlanActivity.class);
                // Only the destination is passed, as the response's raw latitude and longitude
                // strings.
                intent.putExtra("latitude", campsiteDetailResponse.getLatitude());
                intent.putExtra("longitude", campsiteDetailResponse.getLongitude());
                mActivity.startActivity(intent);
                break;
            case R.id.tv_navi_baidu:
                popupWindow.dismiss();
                if (TextUtils.isEmpty(LocationService.latitude)) {
                    ToastUtil.showShortToast(mActivity,"没有获取到当前位置...");
                    return;
                }
                //起点坐标
                LatLng pt1 = new LatLng(Double.parseDouble(LocationService.latitude), Double.parseDouble(LocationService.longitude));
                //终点坐标
                LatLng pt2 = new LatLng(Double.parseDouble(campsiteDetailResponse.getLatitude()), Double.parseDouble(campsiteDetailResponse.getLongitude()));
                NaviPara para = new NaviPara();
                para.startPoint = pt1;
                para.startName = "从这里开始";
                para.endPoint = pt2;
                para.endName = "到这里结束";

                // Baidu navigation throws when the Baidu Map app is missing or too old. The catch
                // offers a dialog whose confirm button asks the SDK to fetch the latest app.
                try {
                    BaiduMapNavigation.openBaiduMapNavi(para, mActivity);
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BaiduMapNavigation.getLatestBaiduMapApp(mActivity);
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;

            case R.id.tv_navi_gaode:
                popupWindow.dismiss();
                if (TextUtils.isEmpty(LocationService.latitude)) {
                    ToastUtil.showShortToast(mActivity,"没有获取到当前位置...");
                    return;
                }

                // Checks that the Gaode app package is installed before building the intent, so
                // the ACTION_VIEW below has a target.
                if (!isInstalled(mActivity,"com.autonavi.minimap")) {
                    ToastUtil.showShortToast(mActivity, "尚未安装高德地图.");
                    return;
                }

                // The stored destination goes through AddressUtil.bdToMars before Gaode gets it,
                // while the Baidu branch above passes it unconverted.
                LatLng desLatLonPt = AddressUtil.bdToMars(Double.parseDouble(campsiteDetailResponse.getLatitude()),Double.parseDouble(campsiteDetailResponse.getLongitude()));
                // The navi URI carries the converted lat and lon plus dev=0, and setPackage limits
                // the intent to the Gaode app.
                Intent intent2 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("androidamap://navi?sourceApplication=" + "野营向导" + "&lat=" + desLatLonPt.latitude + "&lon=" + desLatLonPt.longitude + "&dev=" + 0));
                intent2.setPackage("com.autonavi.minimap");
                startActivity(intent2);

                break;
            case R.id.iv_user_head:
                // Opens the campsite creator's user page, and only once the detail has loaded.
                if(campsiteDetailResponse != null)
                    mActivity.replaceContent(new MypageFragment(campsiteDetailResponse.getUser().getId(),campsiteDetailResponse.getUser().getName(),false), true);
                break;
            case R.id.btn_collect:
                collectCampsite();
                break;
            case R.id.btn_collect_cancel:
                unCollectCampsite();
                break;
            // Opens the comment panel: the keyboard is shown and the input focused before the
            // panel becomes visible.
            case R.id.btn_comment:
                Tools.showKeyBord(mActivity);
                mCommentText.requestFocus();
                mCommentLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_delete:
                // Deletion runs only from the dialog's positive button; the negative button does
                // nothing.
                DialogUtil.getAlertDialog(mActivity, "确定删除该营地？", new DialogUtil.AlertDialogListener() {
                    
                    @Override
                    public void positiveButtonClick(DialogInterface dialog, int which) {
                        deleteCampsite();
                    }
                    
                    @Override
                    public void negativeButtonClick(DialogInterface dialog, int which) {
                        
                    }
                });
                break;
            case R.id.btn_edit:
                // Hands the whole response object to the edit screen, which is pushed on the back
                // stack.
                mActivity.replaceContent(new EditCampFragment(campsiteDetailResponse), true);
                break;
            case R.id.btn_cancel_comment:
                // Hides the keyboard and the panel but keeps the typed text, so reopening the
                // panel shows it again.
                Tools.hideKeyBord(mActivity);
                mCommentLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_send_message:
                sendComment();
                break;
            default:
                break;
        }
    }
    
    
    /**
     * Sends the server's campsite id rather than mCampsiteId. On success it first stores the
     * user's per-category counts from the response, whatever the status. It leaves the screen only
     * when status is "OK"; from an activity it also sets RESULT_OK so the caller can react.
     */
    private void deleteCampsite(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", WoxingApplication.userId);
        params.put("access_token", WoxingApplication.accessToken);
        params.put("campsite_id", campsiteDetailResponse.getId());
        HttpManager httpManager = new HttpManager(mActivity,true,true);
        httpManager.post("https://203.0.113.10/campsite/delete_campsite", params, DeleteCampsiteResponse.class, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(Response response) {
                DeleteCampsiteResponse deleteCampsiteResponse = (DeleteCampsiteResponse) response;
                final SystemSetting setting = new SystemSetting(mActivity);
                setting.setValue("key_wowo_count", deleteCampsiteResponse.getWowo_count());
                setting.setValue("key_attraction_count", deleteCampsiteResponse.getAttraction_count());
                setting.setValue("key_stay_count", deleteCampsiteResponse.getStay_count());
                setting.setValue("key_food_count", deleteCampsiteResponse.getFood_count());
                setting.setValue("key_enterainment_count", deleteCampsiteResponse.getEnterainment_count());
                
                if(response.getStatus().equals("OK")){
                    if(isFromActivity){
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }else{
                        mActivity.removeContent();
                    }
                }
            }
        });
    }
    
    /**
     * Asks PackageManager for the package's application info. A NameNotFoundException leaves the
     * flag false, so the result is true only when the lookup succeeds.
     */
    public static boolean isInstalled(Context context, String packageName) {

        boolean flag = false;

        try {

            context.getPackageManager().getApplicationInfo(packageName,

                    PackageManager.GET_META_DATA);

            flag = true;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return flag;
    }
    
    /**
     * Hides the keyboard first. Empty text shows a toast and sends nothing. On success it clears
     * the input, closes the panel, bumps the counter, and replaces the list with the comments the
     * server returns.
     */
    private void sendComment(){
        Tools.hideKeyBord(mActivity);
        String message = mCommentText.getText().toString();
        if(TextUtils.isEmpty(message)){
            ToastUtil.showShortToast(mActivity, mActivity.getString(R.string.comment_is_null));
        }else{
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("campsite_id", String.valueOf(mCampsiteId));
            params.put("user_id", WoxingApplication.userId);
            params.put("access_token", WoxingApplication.accessToken);
            params.put("comment", message);
            
            HttpManager httpManager = new HttpManager(mActivity,true,true);
            httpManager.post("https://203.0.113.10/campsite/add_comment", params, CommentResponse.class, new HttpManager.HttpListener() {
                
                @Override
                public void onSuccess(Response response) {
                    mCommentText.setText("");
                    mCommentLayout.setVisibility(View.GONE);
                    // Pre-increment, so a count of 4 is stored and shown as 5.
                    mCommentButton.setText(String.valueOf(++commentCount));
                    CommentResponse commentResponse = (CommentResponse) response;
                    initComment(commentResponse.getComment());
                }
            });
        }
    }
    
    /**
     * On success it swaps in the cancel button and shows the count raised by one, for example 7
     * becomes 8. The callback does not read the response body.
     */
    private void collectCampsite(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", WoxingApplication.userId);
        params.put("access_token", WoxingApplication.accessToken);
        params.put("campsite_id", String.valueOf(mCampsiteId));
        HttpManager httpManager = new HttpManager(mActivity,true,true);
        httpManager.post("https://203.0.113.10/campsite/collect_campsite", params, Response.class, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(Response response) {
                mCollectButton.setVisibility(View.INVISIBLE);
                mCollectCancelButton.setVisibility(View.VISIBLE);
                mCollectCancelButton.setText(String.valueOf(++collectionCount));
            }
        });
    }
    /**
     * The mirror of collectCampsite: on success it swaps the buttons back and shows the count
     * lowered by one, for example 8 becomes 7.
     */
    private void unCollectCampsite(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", WoxingApplication.userId);
        params.put("access_token", WoxingApplication.accessToken);
        params.put("campsite_id", String.valueOf(mCampsiteId));
        HttpManager httpManager = new HttpManager(mActivity,true,true);
        httpManager.post("https://203.0.113.10/campsite/un_collect_campsite", params, Response.class, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(Response response) {
                mCollectButton.setVisibility(View.VISIBLE);
                mCollectCancelButton.setVisibility(View.INVISIBLE);
                mCollectButton.setText(String.valueOf(--collectionCount));
            }
        });
    }
    
    /**
     * Confirms the truncated score in a dialog. On confirm it posts the score, then shows the
     * overall score the server returns, marks the user as scored and locks the bar. On cancel the
     * bar resets to 0.
     */
    private void giveScore(final String score) {
        DialogUtil.getAlertDialog(mActivity, "确定给予营地"+score+"分评价吗？", new DialogUtil.AlertDialogListener() {
            
            @Override
            public void positiveButtonClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", WoxingApplication.userId);
                params.put("access_token", WoxingApplication.accessToken);
                params.put("campsite_id", String.valueOf(mCampsiteId));
                params.put("score", score);
                HttpManager httpManager = new HttpManager(mActivity,true,true);
                httpManager.post("https://203.0.113.10/campsite/add_score", params, ScoreResponse.class, new HttpManager.HttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        ScoreResponse scoreResponse = (ScoreResponse) response;
                        mScoreBar.setRating(Float.parseFloat(scoreResponse.getScore()));
                        isAddScore = true;
                        mGiveScoreBar.setIsIndicator(true);
                    }
                });
            }
            
            @Override
            public void negativeButtonClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mGiveScoreBar.setRating(0);
            }
        });
    }

    /**
     * Does nothing until the detail has loaded. One share link built from the campsite id is used
     * for the title link, the text, the url, the comment and the site fields.
     */
    private void showShare() {
        if(campsiteDetailResponse!=null){
        // The link depends only on the server's campsite id, so every share of the same campsite
        // produces the same link.
        String url = "http://203.0.113.10/user/share?campsite_id=" + campsiteDetailResponse.getId();
        
    	OnekeyShare oks = new OnekeyShare();
    	//关闭sso授权
    	oks.disableSSOWhenAuthorize(); 
    	// title标题
    	oks.setTitle("野营向导");
    	// titleUrl跳转链接
    	oks.setTitleUrl(url);
    	// text是分享文本
    	oks.setText("我发现一个好玩的地方"+" \n "+url);
    	// url链接
    	oks.setUrl(url);
    	oks.setComment("我发现一个好玩的地方"+"\n"+url);
    
    	// siteUrl是分享此内容的网站地址
    	oks.setSite("我发现一个好玩的地方"+" \n "+url);
    	oks.setSiteUrl(url);
    	// 营地没有图片时不设置分享图片
    	if (!campsiteDetailResponse.getImages().isEmpty()) {
    	    oks.setImageUrl(campsiteDetailResponse.getImages().get(0).getImage_url());
    	}
    	// 启动分享
    	oks.show(getActivity());
        }
    }

    /**
     * Highlights the dot for the selected page and resets only its immediate neighbours. The
     * indicator therefore stays correct as long as selection moves one page at a time.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @SuppressWarnings("static-access")
        @Override
        public void onPageSelected(int arg) {
            switch (arg) {
                // Page 0 has only one neighbour, so only dot 1 needs resetting.
                case 0:
                    mPage0.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    break;
                case 1:
                    mPage1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_now));
                    mPage0.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    mPage2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    break;
                case 2:
                    mPage2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    mPage3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    break;
                case 3:
                    mPage3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_now));
                    mPage2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    mPage4.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    break;
                // Page 4 is the last page with a dot, so only dot 3 needs resetting.
                case 4:
                    mPage4.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_now));
                    mPage3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page));
                    break;
                // Pages past index 4 have no dot, so the indicator keeps its last state.
                default:
                    break;
            }
        }
        /**
         * Scroll progress and state are not used; these empty bodies only satisfy the interface.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
