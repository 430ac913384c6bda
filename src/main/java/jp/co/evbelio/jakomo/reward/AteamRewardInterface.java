package jp.co.evbelio.jakomo.reward;

/**
 * 報酬受け取りの通知先
 */
public interface AteamRewardInterface {
    /**
     * 未受け取りの報酬を受け取る
     * @param json 報酬サーバーのレスポンス（JSON）
     * @return 付与が済んだ場合 true（AteamRewardClient が受け取り完了を送る）
     */
    boolean onReceiveReward(String json);
}
