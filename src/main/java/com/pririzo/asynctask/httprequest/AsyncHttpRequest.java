package com.pririzo.asynctask.httprequest;

import android.os.AsyncTask;

import com.pririzo.asynctask.AsyncProcess;

/**
 * AsyncProcess を非同期で実行する AsyncTask
 * doInBackground はワーカースレッド、onPostExecute は UI スレッドで AsyncProcess の同名メソッドを呼ぶ。
 */
public class AsyncHttpRequest extends AsyncTask<String, Void, String> {

    private final AsyncProcess mProcess;

    /**
     * @param process 実行する処理
     */
    public AsyncHttpRequest(AsyncProcess process) {
        mProcess = process;
    }

    @Override
    protected String doInBackground(String... params) {
        return mProcess.doInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        mProcess.onPostExecute(result);
    }
}
