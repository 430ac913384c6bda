/*
 * Bridges in-app purchases between web-page JavaScript and Google Play billing through one shared
 * instance. onPurchase checks billing support, then StartPurchaseTask registers the purchase with
 * the DarknessBilling server API in the background and launches the Play purchase flow. A
 * successful purchase shows the loading view, reports the purchase to the server and consumes it.
 * When consumption ends, CompletePurchaseTask or NotifyPurchaseFailedTask reports the outcome and
 * reloads the web view. setActivity must be called with a MainActivity before onPurchase.
 * mLastItem holds the item whose flow was last launched until clearLastOrder resets it.
 */
package com.pririzo.command.gap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.command.Command;
import com.pririzo.controller.LoadingViewController;
import com.pririzo.purchase.DarknessBilling;
import com.pririzo.resource.ResourceManager;

import java.util.HashSet;
import java.util.Locale;

import jp.co.evbelio.util.LogUtil;

import org.json.JSONArray;

public class DirectPurchase extends Command {
    /** 購入のリクエストコード. */
    public static final int PURCHASE_CODE_REQUEST = 1000;

    /** シングルトン. */
    private static DirectPurchase instance = null;

    /** アクティビティ. */
    private Activity mActivity;

    /** 購入中のリスト. */
    private HashSet<String> mPurchaseProcessingSet = new HashSet<String>();

    /** IABヘルパー. */
    private IabHelper mIabHelper;

    /** 課金API. */
    private DarknessBilling mBilling;

    /** 最後に購入処理を行ったアイテム. */
    private String mLastItem = null;

    /** メインアクティビティ. */
    private MainActivity mMainActivity;

    /**
     * Runs when the Play purchase flow ends. On failure it shows a dialog and forgets the last
     * order. On success it starts the server notification and the consumption here, and neither
     * waits for the other. Only the consumption result goes on to completion.
     */
    final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
            	LogUtil.d("Purchase Failed. Result: " + result.getMessage());
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.purchase_failed_title)
                       .setMessage(R.string.purchase_failed_message)
                       .setPositiveButton(R.string.purchase_failed_cancel, null).show();

                clearLastOrder();

            } else {
                LoadingViewController.getInstance().visible();
                NotifyPurchaseSucceedTask task = new NotifyPurchaseSucceedTask(purchase);
                mMainActivity.getInAppBillingHelper().consumeAsync(purchase, mPurchaseConsumeFinishedListener);
                task.execute();
            }
        }

    };

    /**
     * Consumption lets the same managed item be bought again under billing v3. On success the
     * purchase's original JSON and signature go to the server for completion. On failure the
     * response code and order ID are reported instead.
     */
    final IabHelper.OnConsumeFinishedListener mPurchaseConsumeFinishedListener =
    	new IabHelper.OnConsumeFinishedListener() {
    		public void onConsumeFinished(Purchase purchase, IabResult result) {
    			if (result.isSuccess()) {
                    CompletePurchaseTask task = new CompletePurchaseTask(purchase);
                    task.execute();
                } else {
                    NotifyPurchaseFailedTask task = new NotifyPurchaseFailedTask(purchase, result);
                    task.execute();
                }
    		}
    	};

    /**
     * コンストラクタ(シングルトンの為、外部からnewできない).
     */
    DirectPurchase() {
        // do nothing.
    }

    /**
     * Created lazily on the first call. Every later call returns that same object, so the
     * activity, billing and helper fields are shared by all callers.
     */
    public static DirectPurchase getInstance() {
        if (instance == null) {
            instance = new DirectPurchase();
        }
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    public void execute(String methodName, String[] arguments) {
        if ("getProductInfo".equals(methodName)) {
            getProductInfo(arguments);
        } else if ("onPurchase".equals(methodName)) {
            onPurchase(arguments);
        } else if ("prepare".equals(methodName)) {
            // do nothing.
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    //=============================================================
    // javascriptから呼び出すメソッド
    //=============================================================
    /**
     * 商品(価格)情報取得.
     * @param arguments プラグインの引数
     */
    void getProductInfo(String[] arguments) {
        // The arguments are ignored. The string form of a JSONArray is a valid JavaScript array
        // literal, so it is inserted directly as the callback argument.
        JSONArray items = ResourceManager.getInstance().getDirectPurchaseItems();

        getWebView().loadUrl("javascript:navigator.directPurchase."
                + "successCallback_getProductInfo(" + items + ");");
    }

    /**
     * 商品購入.
     * @param arguments プラグインの引数
     */
    void onPurchase(String[] arguments) {
        // The first plugin argument is the product ID.
        String itemId = arguments[0];
        LogUtil.d("itemId = " + itemId.toLowerCase(Locale.ENGLISH));

        // The cast requires setActivity to have been given a MainActivity. The consume listener
        // and the completion task later use this field.
        mMainActivity = (MainActivity) mActivity;

        // A fresh DarknessBilling is built for every purchase, using the application context
        // rather than the activity.
        mBilling = new DarknessBilling(mActivity.getApplicationContext());
        mIabHelper = mMainActivity.getInAppBillingHelper();
        // When billing is unsupported, only the dialog is shown and no task starts.
        if (!mIabHelper.isBillingSupported()) {
            LogUtil.d("IABilling v3 Unavailable.");
            displayBillingNotSupportedMessage();
            return;
        }

        StartPurchaseTask task = new StartPurchaseTask(itemId);
        task.execute();
    }

    private void displayBillingNotSupportedMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.purchase_market_billing_unavailable_title);
        builder.setMessage(R.string.purchase_market_billing_unavailable_message);
        builder.setIcon(R.drawable.ic_launcher);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing.
            }
        });
        builder.create().show();
    }

    /**
     * HashSet.remove(null) does nothing, so calling this when no flow was launched leaves the set
     * unchanged.
     */
    public void clearLastOrder() {
        mPurchaseProcessingSet.remove(mLastItem);
        mLastItem = null;
    }

    /**
     * In the background, builds the developer payload and registers the purchase with the server.
     * A player ID of 42 gives {"playerId":42}, while a stored ID of 0 leaves the payload as an
     * empty string. A null product ID returns false without contacting the server.
     */
    class StartPurchaseTask extends AsyncTask<Void, Void, Boolean> {
        private final String mProductId;

        public StartPurchaseTask(String productId) {
            mProductId = productId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            if (mProductId != null) {
                long playerId = PreferenceManager.getInstance().getPlayerId(mMainActivity);
                String developerPayload = "";
                if (playerId != 0) {
                    developerPayload = "{\"playerId\":" + playerId + "}";
                }

                return mBilling.requestPurchase(mProductId, developerPayload);
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // A false server result is only logged, and the Play flow is launched either way.
            // mLastItem is recorded only when launchPurchaseFlow returns without throwing. A
            // NullPointerException shows the purchase_market_please_accept toast.
            if (!success) {
                LogUtil.d("Purchase failed.");
            }
            try {
                mIabHelper.launchPurchaseFlow(
                        mActivity, mProductId, PURCHASE_CODE_REQUEST, mPurchaseFinishedListener);
                mLastItem = mProductId;
            } catch (IllegalStateException e) {
                LogUtil.e(e);
            } catch (NullPointerException e) {
            	Toast.makeText(mActivity, R.string.purchase_market_please_accept, Toast.LENGTH_LONG).show();
            	LogUtil.e(e);
            }
        }
    }

    /**
     * Sends the purchase's original JSON to the server. There is no onPostExecute, so nothing
     * follows on the UI thread.
     */
    class NotifyPurchaseSucceedTask extends AsyncTask<Void, Void, Void> {
        private final Purchase mPurchase;

        public  NotifyPurchaseSucceedTask(Purchase purchase) {
            mPurchase = purchase;
        }

        @Override
        public Void doInBackground(Void... params) {
            mBilling.notifyPurchaseSucceed(mPurchase.getOriginalJson());
            return null;
        }
    }

    /**
     * Asks the server to complete the purchase with its original JSON and signature. When the
     * server returns true, it reports the SKU to MainActivity, forgets the last order and reloads
     * the page. A false result leaves mLastItem set and the page as it is.
     */
    class CompletePurchaseTask extends AsyncTask<Void, Void, Boolean> {
        private final Purchase mPurchase;

        public CompletePurchaseTask(Purchase purchase){
            mPurchase = purchase;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return mBilling.completePurchase(mPurchase.getOriginalJson(),
                    mPurchase.getSignature());
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                mMainActivity.notifyMediaPurchasePoint(mPurchase.getSku());
                clearLastOrder();
                mWebView.reload();
            }
        }
    }

    /**
     * Reports the failed consumption's response code and order ID to the server. Afterwards it
     * logs the billing message and reloads the page regardless of what the server did.
     */
    class NotifyPurchaseFailedTask extends AsyncTask<Void, Void, Void> {
        private final Purchase mPurchase;
        private final IabResult mResult;

        public NotifyPurchaseFailedTask(Purchase purchase, IabResult result) {
            mPurchase = purchase;
            mResult = result;
        }

        @Override
        public Void doInBackground(Void... params) {
            mBilling.notifyConsumeFailed(mResult.getResponse(), mPurchase.getOrderId());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            LogUtil.d("Failed to consume item: " + mResult.getMessage());
            mWebView.reload();
        }
    }

	/**
	 * Attaching an activity has no effect here; the activity comes through setActivity.
	 */
	public void onAttach(Activity activity) {
	}
}
