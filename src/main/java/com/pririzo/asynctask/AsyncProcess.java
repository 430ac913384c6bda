package com.pririzo.asynctask;

public interface AsyncProcess {
    /**
     * 非同期処理を行う
     *
     * @param data 処理したいの文字列
     * @return 処理した後の文字列
     */

    String doInBackground(String... data);

    /**
     * 非同期処理の結果をWebViewがupdateするの関数を呼び出すことを扱う
     *
     * @param result 処理した後の文字列
     */
    void onPostExecute(final String result);
}
