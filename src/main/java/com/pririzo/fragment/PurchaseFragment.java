/*
 * Shows the in-app purchase screen: a list of purchasable point packs, the player's current point
 * balance, and optional offerwall and info buttons. Tapping a pack's buy button first guards
 * against repeat taps. It then checks billing support and runs StartPurchaseTask, which sends a
 * purchase request through the DarknessBilling wrapper and then launches the store purchase flow.
 * The store's answer reaches mPurchaseFinishedListener, which starts consumption and reports
 * success; the consume callback then either completes the purchase on the server and refreshes the
 * balance, or reports the failure. The fields mLastItem, mPurchaseProcessingSet and
 * mClickPurchaseButton carry the state of the order in progress across these asynchronous
 * callbacks.
 */
package com.pririzo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.api.DarknessApiClient;
import com.pririzo.api.DarknessApiException;
import com.pririzo.controller.WebViewController;
import com.pririzo.purchase.DarknessBilling;
import com.pririzo.resource.Player;
import com.pririzo.resource.PurchaseItem;
import com.pririzo.resource.ResourceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.evbelio.util.LogUtil;

import net.metaps.sdk.Factory;

public class PurchaseFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = PurchaseFragment.class.getSimpleName();
    
    /**
     * Request code passed to launchPurchaseFlow in StartPurchaseTask, used to tag the store's
     * result when it comes back to the activity.
     */
    public static final int PURCHASE_CODE_REQUEST = 1000;
    
    /**
     * Assigned in onCreateView only when the product list is non-empty; the purchase path, the
     * billing helper lookup and the media notification all go through it.
     */
    private MainActivity mMainActivity;
    
    /** Billing v3 */
    private DarknessBilling mBilling;
    
    /** billing v3 */
    private IabHelper mIabHelper;
    
    /** processing purchase order. */
    private HashSet<String> mPurchaseProcessingSet = new HashSet<String>();
    
    /** last ordered item. */
    private String mLastItem = null;
    
    /** player. */
    private Player mPlayer = null;
    
    /** only one 'purchase button' can be clicked at once. */
    private View mClickPurchaseButton;
    
    /**
     * Store callback for the flow launched in StartPurchaseTask; it runs once per launched
     * purchase and splits into the failure path and the consume-then-report path.
     */
    final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
        = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                
                // On failure, the pending order is dropped through clearLastOrder so the same
                // product can be tapped again; the alert's only button just dismisses it.
                if (result.isFailure()) {
                    // Purchase has failed
                    LogUtil.d("Purchase Failed. Result: " + result.getMessage());
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.purchase_failed_title)
                            .setMessage(R.string.purchase_failed_message)
                            .setPositiveButton(R.string.purchase_failed_cancel, null)
                            .show();
                    clearLastOrder();
                } else {
                    // Purchase succeeded, complete the purchase
                    NotifyPurchaseSucceedTask notifyPurchaseSucceedTask
                        = new NotifyPurchaseSucceedTask(purchase);
                    // Consumption starts before the success notification task runs, and the two
                    // proceed independently; the consume outcome alone decides, in
                    // mPurchaseConsumeFinishedListener, whether the purchase is completed or
                    // reported as failed.
                    mMainActivity.getInAppBillingHelper()
                        .consumeAsync(purchase, mPurchaseConsumeFinishedListener);
                    notifyPurchaseSucceedTask.execute();
                }
            }
    };
    
    final IabHelper.OnConsumeFinishedListener mPurchaseConsumeFinishedListener
        = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                // A successful consume leads to server-side completion through
                // CompletePurchaseTask; otherwise the store's response code and the order id go to
                // NotifyPurchaseFailedTask, and the pending order is not cleared here.
                if (result.isSuccess()) {
                    // ingame consume succeeded.
                    CompletePurchaseTask completePurchaseTask = new CompletePurchaseTask(purchase);
                    completePurchaseTask.execute();
                } else {
                    // ingame consume failed.
                    NotifyPurchaseFailedTask notifyPurchaseFailedTask
                        = new NotifyPurchaseFailedTask(purchase, result);
                    notifyPurchaseFailedTask.execute();
                }
            }
    };
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creates the billing wrapper with the attaching activity; openSoulPurchase replaces it
        // with one built on the application context before each purchase.
        mBilling = new DarknessBilling(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d();
        
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        
        List<PurchaseItem> productList = null;
        productList = ResourceManager.getInstance().getPurchaseItems();
        
        ListView itemList = (ListView) rootView.findViewById(R.id.purchase_items);
        // A null or empty list hides the ListView and shows the filler message instead; in that
        // case mMainActivity is not assigned.
        if (productList == null || productList.size() == 0) {
            /* 購入アイテムが取得できなかった場合の処理 */
            itemList.setVisibility(View.GONE);
            TextView msg = (TextView) rootView.findViewById(R.id.purchase_items_filler_message);
            msg.setVisibility(View.VISIBLE);
        } else {
            itemList.setAdapter(new PurchaseItemAdapter(getActivity(), R.layout.purchase_item, productList));
            // The host is cast to MainActivity here, so when items exist this fragment must be
            // hosted by MainActivity or the cast throws.
            mMainActivity = (MainActivity) getActivity();
        }
        
        return rootView;
    }
    
    /**
     * 現在のソウルpoint値を再度取得する
     */
    private void reloadSoulPoint() {
        // Fetches player info off the main thread and stores it in mPlayer; any exception or a
        // null player makes the task return false, leaving the displayed value unchanged.
        AsyncTask<String, Integer, Boolean> asyncTask =
                new AsyncTask<String, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                        try {
                            DarknessApiClient apiClient =
                                    new DarknessApiClient(
                                            getActivity()
                                                    .getApplicationContext());
                            mPlayer = apiClient.getPlayerInfo();
                            if (mPlayer != null) {
                                return true;
                            }
                        } catch (DarknessApiException e) {
                            LogUtil.e(e);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        return false;
                    }
                    
                    @Override
                    protected void onPostExecute(Boolean isSuccessFetchingInfo) {
                        if (isSuccessFetchingInfo) {
                            try {
                                // getView() returns null once the fragment's view is gone, and the
                                // NullPointerException catch absorbs that, so a late result is
                                // only logged.
                                TextView soulPoint = (TextView) getView().findViewById(R.id.current_soul_point);
                                soulPoint.setText(Integer.toString(mPlayer.getSoulPoint()));
                                LogUtil.d("reloaded SPt value : " + soulPoint.getText().toString());

                            } catch (NullPointerException e) {
                                LogUtil.e(e);
                            }
                        }
                    }
                };
        asyncTask.execute();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        LogUtil.d();
        
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.button_purchase_close);
        closeButton.setOnClickListener(this);
        
        ImageButton infoButton = (ImageButton) view.findViewById(R.id.purchase_info);
        infoButton.setOnClickListener(this);
        
        // The package name picks the offerwall type: the kr and com packages get reward_tapjoy,
        // the jp package gets reward_metaps, and each also needs its key enabled in
        // ResourceManager; both types share the button_free_sp view.
        String packageName = getActivity().getApplicationContext().getPackageName();
        
        /* オファーウォールボタンの表示設定 */
        if ((getString(R.string.kr_package_name).equals(packageName)
                || getString(R.string.com_package_name).equals(packageName))
                && ResourceManager.getInstance().isOffersEnabled("reward_tapjoy")) {
            enableOfferwallButton(view, "reward_tapjoy");
        }

        if (getString(R.string.jp_package_name).equals(packageName)
                && ResourceManager.getInstance().isOffersEnabled("reward_metaps")) {
            enableOfferwallButton(view, "reward_metaps");
        }
        
        // The info button is made visible only when the purchase_info key is enabled; otherwise it
        // keeps the visibility set in the layout.
        if(ResourceManager.getInstance().isOffersEnabled("purchase_info")) {
            view.findViewById(R.id.purchase_info).setVisibility(View.VISIBLE);
        }
        
        // The balance is refetched every time the view is created, so it reflects purchases made
        // since the last visit.
        reloadSoulPoint();
    }
    
    /**
     * オファーウォールを開く
     *
     * @param activity
     */
    public static void startOfferwallActivity(Activity activity, String rewardType) {
        // A null activity ends the call before any check on rewardType, so even an unknown type
        // does not throw in that case.
        if (activity == null) {
            return;
        }

        // reward_tapjoy is accepted but launches nothing here; any value other than the two known
        // types throws IllegalArgumentException.
        if ("reward_tapjoy".equals(rewardType)) {
            // 何もしない
        } else if ("reward_metaps".equals(rewardType)) {
            // Froyo 以前では利用不可
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                String message =
                        activity.getString(R.string.function_disabled_froyo, Build.VERSION.RELEASE);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton("OK", null);
                alertDialogBuilder.show();
                return;
            }

            // Launches the offerwall with the UUID that PreferenceManager holds for this activity.
            Factory.launchOfferWall(activity,
                    PreferenceManager.getInstance().getUuid(activity), "");
        } else {
            throw new IllegalArgumentException(
                    "Specified rewardType is unknown: rewardType=" + rewardType);
        }
    }

    /**
     * オファーウォールボタンを表示
     *
     * @param rootView ボタンを配置するルートビュー
     * @return オファーウォールボタン
     */
    private ImageButton enableOfferwallButton(View rootView, String rewardType) {
        // Makes the shared button visible and binds it to the given reward type; getActivity() is
        // read at click time, so a detached fragment passes null and startOfferwallActivity
        // returns early.
        ImageButton button = (ImageButton) rootView.findViewById(R.id.button_free_sp);

        LogUtil.d("Offerwall is for: " + rewardType);

        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOfferwallActivity(getActivity(), rewardType);
            }
        });

        return button;
    }
    
    @Override
    public void onClick(View v) {
        // In onViewCreated only the info and close buttons are registered with this listener; any
        // other view id throws IllegalArgumentException.
        switch (v.getId()) {
            case R.id.purchase_info:
                onClickPurchaseInfo((ImageButton) v);
                break;
            case R.id.button_purchase_close:
                onClickClose((ImageButton) v);
                break;
            default:
                throw new IllegalArgumentException(
                        "can't find button id : " + v.getId());
        }
    }
    
    /**
     * 直前のURLをWebViewで開きます。
     *
     * @param button
     */
    private void onClickClose(ImageButton button) {
        // Closing reloads the previous URL in the web view through WebViewController rather than
        // popping this fragment itself.
        WebViewController.getInstance().loadLastUrl(getFragmentManager());
    }
    
    /**
     * Webviewを開きます。
     *
     * @param button
     */
    private void onClickPurchaseInfo(ImageButton button) {

        // The info page URL comes from ResourceManager under the purchase_info key.
        String url = ResourceManager.getInstance().getUrl("purchase_info");
        WebViewController.getInstance().loadUrl(getFragmentManager(), url);
    }
    
    /**
     * Open Soul purchase dialog.
     * @param itemId
     */
    private void openSoulPurchase(String itemId) {
        // itemId must be non-null here, since toLowerCase is called on it for the log line.
        LogUtil.d("itemId = " + itemId.toLowerCase(Locale.ENGLISH));

        // The billing wrapper is rebuilt on every purchase, while the billing helper is taken from
        // MainActivity once and then cached in mIabHelper.
        mBilling = new DarknessBilling(mMainActivity.getApplicationContext());
        if (mIabHelper == null) {
            mIabHelper = mMainActivity.getInAppBillingHelper();
        }

        // Without billing support, the user sees an alert whose OK button pops the back stack, and
        // no purchase task is started.
        boolean available = mIabHelper.isBillingSupported();
        if (!available) {
            LogUtil.d("IABilling v3 Unavailable.");
            displayBillingNotSupportedMessage();
            return;
        }

        StartPurchaseTask startPurchaseTask = new StartPurchaseTask(itemId);
        startPurchaseTask.execute();
    }
    
    /**
     * Reload the soul point and clear the last ordered item.
     */
    public void processRecentOrder() {
        
        // mLastItem is only logged; the work is refreshing the balance and then releasing the
        // pending product through clearLastOrder.
        String itemId = mLastItem;
        LogUtil.d("processing order: " + itemId);
        
        reloadSoulPoint();
        clearLastOrder();
    }
    
    public void clearLastOrder() {
        // Releases whatever product StartPurchaseTask recorded, so its buy button is accepted
        // again; when mLastItem is null, removing null from the HashSet changes nothing.
        mPurchaseProcessingSet.remove(mLastItem);
        mLastItem = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d();

        // Re-enables the buy button that the click handler disabled, such as when returning from
        // the store's purchase screen, and clears the lock so any button can be pressed again.
        if (mClickPurchaseButton != null) {
            mClickPurchaseButton.setEnabled(true);
            mClickPurchaseButton = null;
        }
    }
    
    private void displayBillingNotSupportedMessage() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.purchase_market_billing_unavailable_title);
        alert.setMessage(R.string.purchase_market_billing_unavailable_message);
        alert.setIcon(R.drawable.ic_launcher);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming the alert pops the back stack, leaving the purchase screen.
                getFragmentManager().popBackStack();
            }
        });
        alert.create().show();
    }
    
    /**
     * Binds each PurchaseItem to a row showing its points, premium text and a priced buy button
     * whose click starts the purchase.
     */
    class PurchaseItemAdapter extends ArrayAdapter<PurchaseItem> {
        private LayoutInflater mInflater;
        
        /**
         * Constructor.
         * @param context
         * @param resource
         * @param objects
         */
        public PurchaseItemAdapter(Context context, int resource, List<PurchaseItem> objects) {
            super(context, resource, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PurchaseItem currentItem = this.getItem(position);
            
            // A fresh row is inflated without a parent on each call; convertView is not used.
            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.purchase_item, null);
            
            // 獲得ソウルポイント
            TextView effectiveValue = (TextView) view.findViewById(R.id.soul_point_amount_label);
            // The points label is the purchase_label_sp string followed directly by the item's
            // effective value.
            effectiveValue.setText(
                    getResources().getString(R.string.purchase_label_sp)
                    + currentItem.getmEffectiveValue());
            
            // プレミアムボーナス
            TextView premium = (TextView) view.findViewById(R.id.soul_point_premium);
            premium.setText(currentItem.getmPremium());
            
            // 購入ボタン
            Button purchaseButton = (Button) view.findViewById(R.id.button_purchase);
            String purchaseButtonLabel = purchaseButton.getText().toString();
            // The button's layout text is a template: a label of "Buy __PRICE__" with amount "120"
            // becomes "Buy 120".
            purchaseButtonLabel = purchaseButtonLabel.replace("__PRICE__", currentItem.getmAmount());
            purchaseButton.setText(purchaseButtonLabel);
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    // A product already pending only shows an alert; this check comes before the
                    // single-button lock, so it wins even while another button is locked.
                    if (mPurchaseProcessingSet.contains(currentItem.getmProductId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.purchase_alert_title)
                                .setMessage(R.string.purchase_alert_message)
                                .setPositiveButton("OK", null)
                                .show();
                        return;
                    }

                    // 他 Button を押している場合何もしない
                    if (mClickPurchaseButton != null) {
                        return;
                    }

                    // 押下したボタンを無効化して処理中にする
                    v.setEnabled(false);
                    // The lock is released only in onResume, while the product id stays in
                    // mPurchaseProcessingSet until clearLastOrder removes it as mLastItem.
                    mClickPurchaseButton = v;
                    mPurchaseProcessingSet.add(currentItem.getmProductId());

                    PurchaseFragment.this.openSoulPurchase(currentItem.getmProductId());
                }
            });
            
            return view;
        }
    }

    /**
     * v3 Purchase task.
     */
    class StartPurchaseTask extends AsyncTask<Void, Void, Boolean> {

        public StartPurchaseTask(String productId) {
            mProductId = productId;
        }

        /**
         * 商品 id.
         */
        private final String mProductId;

        /**
         * 非同期で Billing サーバーに購入リクエストを送る
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        public Boolean doInBackground(Void... params) {
            // Without a product id no request is made and the task returns false.
            boolean validation = false;
            if (mProductId != null) {
                long playerId = PreferenceManager.getInstance().getPlayerId(mMainActivity);
                String extra = "";
                // A player id of 0 leaves the extra payload empty; otherwise, for example, 42
                // gives {"playerId":42}.
                if (playerId != 0) {
                    extra = "{\"playerId\":" + playerId + "}";
                }
                // The boolean answer from requestPurchase becomes the task's result.
                validation = mBilling.requestPurchase(mProductId, extra);
            }
            return validation;
        }

        /**
         * 購入フローを開始する
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        public void onPostExecute(Boolean valid) {
            // A false result is only logged; the store purchase flow is launched in either case.
            if (!valid) {
                LogUtil.d("Purchase failed.");
            }

            try {
                mIabHelper.launchPurchaseFlow(
                        mMainActivity, mProductId, PURCHASE_CODE_REQUEST,
                        PurchaseFragment.this.mPurchaseFinishedListener);
                // mLastItem is recorded only if launchPurchaseFlow returns without throwing, and
                // only a recorded mLastItem lets clearLastOrder release this product later.
                mLastItem = mProductId;
            } catch (IllegalStateException e) {
                LogUtil.e(e);
            } catch (NullPointerException e) {
                // A NullPointerException from the launch is shown to the user as the please-accept
                // toast, then logged.
                Toast.makeText(mMainActivity, R.string.purchase_market_please_accept, Toast.LENGTH_LONG).show();
                LogUtil.e(e);
            }
        }
    }

    /**
     * Purchase complete async task.
     */
    class CompletePurchaseTask extends AsyncTask<Void, Void, Boolean> {

        public CompletePurchaseTask(Purchase purchase) {
            mPurchase = purchase;
        }

        private final Purchase mPurchase;

        /**
         * Sends the purchase data and signature to complete the purchase.
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        public Boolean doInBackground(Void... arg0) {
            // Sends the store's original JSON and its signature to the billing wrapper; the
            // boolean it returns decides what onPostExecute does.
            boolean completed = mBilling.completePurchase(mPurchase.getOriginalJson(), mPurchase.getSignature());
            return completed;
        }

        /**
         * clear purchase processing item
         */
        @Override
        public void onPostExecute(Boolean completed) {
            // On true, MainActivity is notified with the SKU, the pending order is released and
            // the balance is refetched; on false nothing changes, so the product stays pending.
            if (completed) {
                mMainActivity.notifyMediaPurchasePoint(mPurchase.getSku());
                clearLastOrder();
                reloadSoulPoint();
            }
        }
    }

    /**
     * Consume failure notification async task.
     */
    class NotifyPurchaseFailedTask extends AsyncTask<Void, Void, Void> {

        public NotifyPurchaseFailedTask(Purchase purchase, IabResult result) {
            mPurchase = purchase;
            mResult = result;
        }
        private final Purchase mPurchase;
        private final IabResult mResult;

        @Override
        public Void doInBackground(Void... params) {
            // Reports the consume failure's response code together with the order id; there is no
            // result handling after it.
            mBilling.notifyConsumeFailed(mResult.getResponse(), mPurchase.getOrderId());
            return null;
        }
    }

    /**
     * Purchase success notification async task.
     */
    class NotifyPurchaseSucceedTask extends AsyncTask<Void, Void, Void> {

        public NotifyPurchaseSucceedTask(Purchase purchase) {
            mPurchase = purchase;
        }
        private final Purchase mPurchase;

        @Override
        public Void doInBackground(Void... params) {
            // Forwards the original purchase JSON; the outcome of the notification is not checked.
            mBilling.notifyPurchaseSucceed(mPurchase.getOriginalJson());
            return null;
        }
    }

    /**
     * Builder of IAP parameters.
     */
    class IapParamsBuilder {
        public static final String KEY_PID = "product_id";
        public static final String KEY_PNAME = "product_name";
        public static final String KEY_APPID = "appid";
        public static final String KEY_TID = "tid";
        public static final String KEY_BPINFO = "bpinfo";

        /**
         * Holds the parameters that toString renders; keys and values are never null because put
         * skips nulls.
         */
        private ConcurrentHashMap<String, String> mParams = null;

        public IapParamsBuilder() {
            mParams = new ConcurrentHashMap<String, String>();
        }

        /**
         * Copies every entry through put(String, String), so null keys or values in the given map
         * are skipped as well.
         */
        public IapParamsBuilder put(Map<String, String> map) {
            for ( Map.Entry<String, String> entry : map.entrySet() ) {
                put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public IapParamsBuilder put(String key, String value) {
            // A null key or value is ignored and the builder is returned unchanged; otherwise
            // either branch leaves the key mapped to the new value, overwriting any earlier one.
            if (key == null || value == null) {
                return this;
            }
            if (mParams.containsKey(key)) {
                mParams.replace(key, value);
            } else {
                mParams.put(key, value);
            }
            return this;
        }

        public IapParamsBuilder remove(String key) {
            mParams.remove(key);
            return this;
        }

        /**
         * build simply returns the toString rendering.
         */
        public String build() {
            return toString();
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // Joins entries as key=value separated by &, in ConcurrentHashMap's iteration order,
            // which is not fixed, and appends values as given without encoding; appid=7 and tid=x
            // yield appid=7&tid=x or tid=x&appid=7, and an empty builder yields an empty string.
            for ( Map.Entry<String, String> entry : mParams.entrySet() ) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            return sb.toString();
        }
    }
}
