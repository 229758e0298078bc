package com.elrozo.virtual.client.ad;

import android.content.Context;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.elrozo.virtual.client.VirtualClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import util.Reflector;

/**
 * Facebook广告包装
 */
public class FbAdItem {
    private IFbAdListener mClientListener;
    private boolean mIsLoading = false;
    private InsertAdWrapper mCacheInsertAdWrapper;
    private String posId;
    private String scene;
    private Class<?> classInterstitialAdListener;
    private Object interstitialAd;
    private Context mContext;
    private AdListener listener = new AdListener();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public FbAdItem(String posId, String scene, IFbAdListener listener) {
        this.posId = posId;
        this.scene = scene;
        mClientListener = listener;
        mContext = VirtualClient.get().getCurrentApplication().getApplicationContext();
        initAd();
    }

    /**
     * Runs 25 s after preLoad posts it, unless onAdLoaded or onError removed it first. It clears
     * the loading flag so a later preLoad can retry, and it reports error code 9999.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mIsLoading = false;
            // 如果已经拿到，则回调已经处理过移除了mHandler的消息
            mHandler.removeCallbacks(this);
            callListener("onError", posId, scene,
                    9999, "internet timeout!");
        }
    };

    private void initAd() {
        try {
            classInterstitialAdListener = Class.forName("com.facebook.ads.InterstitialAdListener", true, mContext.getClassLoader());
        } catch (ClassNotFoundException e) {
            // 不可能 找不到
            e.printStackTrace();
        }
        // 创建广告
        interstitialAd = InterstitialAd.ctor.newInstance(mContext, posId);
        // The SDK listener interface comes from the app's class loader, so a dynamic proxy
        // implements it. The proxy forwards every callback by method name, with the same
        // arguments, to the AdListener method of that name, and always returns null.
        Reflector.on(interstitialAd).call("setAdListener",
                new Object[]{Proxy.newProxyInstance(mContext.getClassLoader(), new Class[] { classInterstitialAdListener }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Reflector.on(listener).call(method.getName(), args);
                return null;
            }
        })});
    }

    @SuppressWarnings("ConstantConditions")
    public void preLoad() {
        // Only one load runs at a time. A new load starts only when nothing is cached or the
        // cached ad is no longer enabled (55 minutes old).
        if (!mIsLoading) {
            if (interstitialAd == null) {
                // 创建实例失败就不加载了，等待重新进入
                return;
            }

            // 没有或者失效 加载新的广告缓存
            if (mCacheInsertAdWrapper == null || !mCacheInsertAdWrapper.isEnable()) {
                mIsLoading = true;
                // 可能跨进程的对象引用，所以try起来
                try {
                    if (mClientListener != null) {
                        mClientListener.onStartLoad(posId, scene);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    VirtualClient.get().getCrashHandler().handleCrash(throwable);
                }

                // Posted before loadAd, so even a result callback delivered during loadAd finds
                // the timeout and can remove it.
                mHandler.postDelayed(mTimeoutRunnable, 25 * 1000);
                InterstitialAd.loadAd.call(interstitialAd);
            }
        }
    }

    /**
     * 尝试展示广告
     * @param needPreLoadIfNotReady 没有可用广告时是否预加载
     * @return 是否展示了广告
     */
    public boolean show(boolean needPreLoadIfNotReady) {
        // A cached ad is shown once and then dropped. The next show needs a new load, which
        // onInterstitialDismissed starts.
        if (mCacheInsertAdWrapper != null && mCacheInsertAdWrapper.isEnable()) {
            InterstitialAd.show.call(mCacheInsertAdWrapper.getAd());
            mCacheInsertAdWrapper = null;
            return true;
        } else {
            // 没有广告展示的情况下
            if (needPreLoadIfNotReady) {
                preLoad();
            }
            // 可能跨进程的对象引用，所以try起来
            try {
                mClientListener.onShowFailed(posId, scene);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                VirtualClient.get().getCrashHandler().handleCrash(throwable);
            }
            return false;
        }
    }

    // 通信 对象是否存活
    public boolean isBinderAlive(IInterface listener) {
        // A null listener counts as dead. Both the liveness flag and an active ping must succeed
        // before a callback is sent.
        return listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder();
    }

    /**
     * 回调客户端监听
     * @param method 方法
     */
    public void callListener(String method, Object... args) {
        // Callbacks are dispatched by method name. When the remote side is gone they are skipped
        // without any error.
        if (isBinderAlive(mClientListener)) {
            try {
                Reflector.on(mClientListener).call(method, args);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                VirtualClient.get().getCrashHandler().handleCrash(throwable);
            }
        }
    }

    private class AdListener {
        public void onInterstitialDisplayed(Object object) {
            callListener("onInterstitialDisplayed", posId, scene);
        }

        public void onInterstitialDismissed(Object object) {
            callListener("onInterstitialDismissed", posId, scene);
            // Reloads after dismissal so the next show can find a fresh ad.
            preLoad();
        }

        public void onError(Object object, Object errorObject) {
            mIsLoading = false;
            // 如果已经拿到，则回调已经处理过移除了mHandler的消息
            mHandler.removeCallbacks(mTimeoutRunnable);
            callListener("onError", posId, scene,
                    Reflector.on(errorObject).invoke("getErrorCode").get(),
                    Reflector.on(errorObject).invoke("getErrorMessage").get());
        }

        public void onAdLoaded(Object object) {
            mIsLoading = false;
            // 如果已经拿到，则回调已经处理过移除了mHandler的消息
            mHandler.removeCallbacks(mTimeoutRunnable);
            // The wrapper stamps the load time here, and the 55-minute validity counts from this
            // moment.
            mCacheInsertAdWrapper = new InsertAdWrapper(object);
            callListener("onAdLoaded", posId, scene);
        }

        public void onAdClicked(Object object) {
            callListener("onAdClicked", posId, scene);
        }

        public void onLoggingImpression(Object object) {
            callListener("onLoggingImpression", posId, scene);
        }
    }

    private static class InsertAdWrapper {
        Object ad;
        long time;

        public InsertAdWrapper(Object ad) {
            this.ad = ad;
            this.time = System.currentTimeMillis();
        }

        public boolean isEnable() {
            // Strict comparison: an ad loaded at time t is enabled at t+54 min and not enabled at
            // t+55 min.
            return System.currentTimeMillis() - time < TimeUnit.MINUTES.toMillis(55);
        }

        public Object getAd() {
            return ad;
        }
    }
}
