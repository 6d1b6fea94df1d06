/*
 * Builds the profile tab: onInitView looks up and stores the rows and labels, then onInitViewModel
 * observes user info and the app language to fill the avatar, name and language label. Each
 * user-info emission that carries data also saves name and portrait in the "userInfo" preferences
 * and starts a worker thread that fetches the display ID, shows it and saves it there too. onClick
 * sends each row id to its screen or action, and onEventMainThread refreshes avatar and name for
 * the current user. The observers write into views stored by onInitView, so they depend on it
 * having run first.
 */
package cn.rongcloud.im.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.rongcloud.im.R;
import cn.rongcloud.im.db.model.UserInfo;
import cn.rongcloud.im.im.IMManager;
import cn.rongcloud.im.model.Resource;
import cn.rongcloud.im.model.Status;
import cn.rongcloud.im.model.VersionInfo;
import cn.rongcloud.im.model.qrcode.QrCodeDisplayType;
import cn.rongcloud.im.net.NetworkService;
import cn.rongcloud.im.ui.activity.AboutSealTalkActivity;
import cn.rongcloud.im.ui.activity.AccountSettingActivity;
import cn.rongcloud.im.ui.activity.ChangeLanguageActivity;
import cn.rongcloud.im.ui.activity.ConversationActivity;
import cn.rongcloud.im.ui.activity.MainActivity;
import cn.rongcloud.im.ui.activity.MoneyCenterActivity;
import cn.rongcloud.im.ui.activity.MyAccountActivity;
import cn.rongcloud.im.ui.activity.QrCodeDisplayActivity;
import cn.rongcloud.im.ui.activity.ShopActivity;
import cn.rongcloud.im.ui.activity.WebViewActivity;
import cn.rongcloud.im.viewmodel.AppViewModel;
import cn.rongcloud.im.viewmodel.UserInfoViewModel;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.language.LangUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.cs.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MainMeFragment extends BaseFragment {
    private LinearLayout sivAbout;//关于
    private LinearLayout sivLanguage;
    private ImageView ivHeadPic;
    private TextView tvName;

    private AppViewModel appViewModel;
    private TextView tvLanguage;
    /**
     * Kept as a field so the money row can be hidden below.
     */
    private LinearLayout sivMoney;

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        // Every id looked up with true here has a matching case in onClick; the display-only views
        // use the one-argument form.
        findView(R.id.siv_setting_qrcode, true);
        findView(R.id.siv_setting_account, true);
        findView(R.id.siv_setting_server, true);
        sivLanguage = findView(R.id.siv_language,true);
        findView(R.id.siv_feedback, true);
        sivMoney = findView(R.id.siv_setting_money,true);
        findView(R.id.siv_agreement,true);
        findView(R.id.siv_user_agreement,true);
        sivAbout = findView(R.id.siv_about,true);
        tvLanguage = findView(R.id.tv_language);
        // The money row stays visible only when "displayRedPacket" in the "config" preferences is
        // exactly "1"; a missing key reads as "" and hides it.
        if (!"1".equals(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("displayRedPacket",""))){
            sivMoney.setVisibility(View.GONE);
        }
        findView(R.id.ll_user_info, true);
        findView(R.id.siv_scan,true);
        findView(R.id.siv_shop,true);
        // These two ids come from a different R class than the rest of the file.
        ivHeadPic = findView(cn.huaxin.ims.R.id.iv_head_pic);
        tvName = findView(cn.huaxin.ims.R.id.tv_name);

    }

    @Override
    protected void onInitViewModel() {
        try {
            // Pauses the calling thread for 800 ms before the view models are obtained; an
            // interrupt is only printed and setup carries on.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The user-info model is scoped to this fragment, while the app model is scoped to the
        // host activity and is shared with anything else using that activity's scope.
        UserInfoViewModel viewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        appViewModel = ViewModelProviders.of(getActivity()).get(AppViewModel.class);
        viewModel.getUserInfo().observe(this, new Observer<Resource<UserInfo>>() {
            @Override
            public void onChanged(Resource<UserInfo> resource) {
                // Emissions without data are ignored entirely. With data, the avatar loads only on
                // SUCCESS or ERROR and only if the portrait is non-empty and the fragment is
                // attached, while the name, preferences and ID fetch run for any status, including
                // loading with cached data.
                if (resource.data != null){
                    UserInfo userData = resource.data;

                    if (resource.status == Status.SUCCESS
                            || resource.status == Status.ERROR) {
                        //载入头像
                        if (!TextUtils.isEmpty(userData.getPortraitUri()) && MainMeFragment.this.getActivity() != null) {
                            Glide.with(MainMeFragment.this.getActivity()).load(userData.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(ivHeadPic);
                        }
                    }
                    //设置名字
                    tvName.setText(userData.getName());

                        // commit writes the preferences before returning, on the main thread where
                        // LiveData observers run.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                        editor.putString("name", userData.getName());
                        editor.putString("portraitUri", userData.getPortraitUri());
                        editor.commit();
                    // Runs on every emission with data, so the ID is fetched again each time the
                    // user info changes, on its own thread.
                    new Thread(MainMeFragment.this::getUserId).start();
                }
            }
        });
        //设置当前语言

        appViewModel.getLanguageLocal().observe(this, new Observer<LangUtils.RCLocale>() {
            @Override
            public void onChanged(LangUtils.RCLocale rcLocale) {
                // Only LOCALE_US shows the English label; any other value, including null, shows
                // the Chinese one.
                if (rcLocale == LangUtils.RCLocale.LOCALE_US){
                    tvLanguage.setText(R.string.lang_english);
                }else {
                    tvLanguage.setText(R.string.lang_chs);
                }
            }
        });
    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.siv_setting_qrcode:
                Intent intent = new Intent(getActivity(), QrCodeDisplayActivity.class);
                // Shows the current user's own QR code as the private type.
                intent.putExtra("target_id", RongIM.getInstance().getCurrentUserId());
                intent.putExtra("qrcode_display", QrCodeDisplayType.PRIVATE);
                startActivity(intent);
                break;
            case R.id.siv_setting_account:
                Intent accountSettingIntent = new Intent(getActivity(), AccountSettingActivity.class);
                startActivity(accountSettingIntent);
                break;
            case R.id.siv_setting_server:
                // Opens a private conversation with a fixed target id; the conversation type is
                // passed as its name string, not as the enum.
                intent = new Intent(getContext(), ConversationActivity.class);
                intent.putExtra("targetId", "7AgMYHDsc");
                intent.putExtra("ConversationType", Conversation.ConversationType.PRIVATE.getName());
                intent.putExtra("title", "客服");
                startActivity(intent);
                break;
            case R.id.siv_agreement:

                // This row and the user-agreement row open the same page with the same title.
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://203.0.113.54/ys.html");
                startActivity(intent);
                break;
            case R.id.siv_about:
                intent = new Intent(getActivity(), AboutSealTalkActivity.class);
                // The download url from the latest version check is passed only when the resource,
                // its data and its url are all present; otherwise the about screen gets no url
                // extra.
                Resource<VersionInfo.AndroidVersion> androidVersionResource = appViewModel.getHasNewVersion().getValue();
                if (androidVersionResource != null && androidVersionResource.data != null && !TextUtils.isEmpty(androidVersionResource.data.getUrl())) {
                    intent.putExtra("url", androidVersionResource.data.getUrl());
                }
                startActivity(intent);
                break;
            case R.id.ll_user_info:
                intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.siv_feedback:
                // Province and city are both filled from the same string resource, and the name is
                // added only when the kit's cached info for the current user has a non-empty name.
                CSCustomServiceInfo.Builder csBuilder = new CSCustomServiceInfo.Builder();
                csBuilder.province(getString(R.string.beijing));//省
                csBuilder.city(getString(R.string.beijing));//市
                io.rong.imlib.model.UserInfo user = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId());
                if (user != null && !TextUtils.isEmpty(user.getName())){
                    csBuilder.name(user.getName());//姓名
                }
                csBuilder.referrer("10001");
                // Starts the customer-service chat with the fixed service id "service" and the
                // info built above.
                RongIM.getInstance().startCustomerServiceChat(getActivity(),"service", getString(R.string.seal_main_mine_online_custom_service), csBuilder.build());
                break;
            case R.id.siv_language://选择语言
                Intent languageIntent = new Intent(getActivity(), ChangeLanguageActivity.class);
                startActivity(languageIntent);
                break;
            case R.id.siv_setting_money:
                Intent mIntent = new Intent(getContext(), MoneyCenterActivity.class);
                startActivity(mIntent);
                break;
            case R.id.siv_scan:
                ((MainActivity) getActivity()).onScanClick();
                break;
            case R.id.siv_user_agreement:
                Intent agreementIntent = new Intent(getContext(), WebViewActivity.class);
                agreementIntent.putExtra("title", "隐私政策");
                agreementIntent.putExtra("url", "http://203.0.113.54/ys.html");
                startActivity(agreementIntent);
                break;
            case R.id.siv_shop:
                // Uses the current id from IMManager rather than from RongIM as the other rows do.
                ShopActivity.Companion.startIntent(getContext(), IMManager.getInstance().getCurrentId());
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_fragment_me;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //更新UI
    public void onEventMainThread(io.rong.imlib.model.UserInfo users) {
        // Ignores null events, events for other users and events arriving while the fragment is
        // detached.
        if (users != null && this.getActivity() != null && users.getUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
            Glide.with(this.getActivity()).load(users.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(ivHeadPic);
            tvName.setText(users.getName());
        }
    }
    /**
     * Fetches the display ID for the current user. blockingFirst waits on the calling thread until
     * the first response arrives, so this runs off the main thread.
     */
    private void getUserId() {
        JSONObject obj = null;
        String id;
        try {
            // Failures of the request or while reading or parsing the body are logged and leave
            // the shown ID unchanged.
            ResponseBody body = NetworkService.INSTANCE.getApiService().getUid(IMManager.getInstance().getCurrentId()).blockingFirst();
            obj = new JSONObject(body.string());
            // Only code 200 updates anything; any other code leaves the label and preferences as
            // they were. For example {"code":200,"result":"123"} shows "ID:123" and stores "123".
            if (obj.getInt("code") == 200) {
                id = obj.getString("result");
                // The label is set on the UI thread because this method runs on a worker thread;
                // requireActivity throws if the fragment has been detached, and the catch below
                // swallows that.
                requireActivity().runOnUiThread(() -> ((TextView) findView(R.id.tv_id)).setText("ID:"+id));
                // Stored under "id" in the same "userInfo" preferences as the name and portrait.
                SharedPreferences.Editor editor = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                editor.putString("id",id);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
