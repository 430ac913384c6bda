package com.pririzo.resource;

/**
 * 購入画面に並べる課金アイテム（リソース JSON の purchases の 1 件）
 */
public class PurchaseItem {

    /** プロダクト ID */
    private final String mProductId;

    /** 獲得ソウルポイント */
    private final String mEffectiveValue;

    /** 効果パラメータ */
    private final String mEffectiveParam;

    /** プロダクト種別（"1" 一覧、"2" 直接購入） */
    private final String mProductType;

    /** プレミアムボーナスの表示文言 */
    private final String mPremium;

    /** 価格 */
    private final String mAmount;

    public PurchaseItem(String productId, String effectiveValue, String effectiveParam,
            String productType, String premium, String amount) {
        mProductId = productId;
        mEffectiveValue = effectiveValue;
        mEffectiveParam = effectiveParam;
        mProductType = productType;
        mPremium = premium;
        mAmount = amount;
    }

    public String getmProductId() {
        return mProductId;
    }

    public String getmEffectiveValue() {
        return mEffectiveValue;
    }

    public String getmPremium() {
        return mPremium;
    }

    public String getmAmount() {
        return mAmount;
    }
}
