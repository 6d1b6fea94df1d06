package cn.rongcloud.im.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.rongcloud.im.SealApp;
import cn.rongcloud.im.model.Resource;
import cn.rongcloud.im.model.VersionInfo;

import io.rong.imkit.utils.language.LangUtils;

/** App-wide state: the chosen language and a newer version on offer. */
public class AppViewModel extends ViewModel {
    /** Read again whenever an observer comes back, so a choice made on another screen shows. */
    private final LiveData<LangUtils.RCLocale> languageLocal = new LiveData<LangUtils.RCLocale>() {
        @Override
        protected void onActive() {
            setValue(LangUtils.getAppLocale(SealApp.getApplication()));
        }
    };
    /** Nothing checks for new versions, so this stays empty. */
    private final MutableLiveData<Resource<VersionInfo.AndroidVersion>> hasNewVersion = new MutableLiveData<>();

    public LiveData<LangUtils.RCLocale> getLanguageLocal() {
        return languageLocal;
    }

    public LiveData<Resource<VersionInfo.AndroidVersion>> getHasNewVersion() {
        return hasNewVersion;
    }
}
