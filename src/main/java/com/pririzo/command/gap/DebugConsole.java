/*
 * Logs every call sent to the DebugConsole scope, whatever its function name, and sends no reply
 * to the page.
 */
package com.pririzo.command.gap;

import android.net.Uri;

import com.pririzo.command.Command;

import java.util.Arrays;

import jp.co.evbelio.util.LogUtil;

public class DebugConsole extends Command
{
    private static DebugConsole instance;

    /**
     * コンストラクタです。
     */
    DebugConsole()
    {
    }

    /**
     * DebugConsoleインスタンスを取得します。
     */
    public static DebugConsole getInstance()
    {
        if (instance == null)
        {
            instance = new DebugConsole();
        }
        return instance;
    }

    /**
     * ページから送られた内容をデバッグログへ出力します。
     */
    public void execute(String funcName, String[] args)
    {
        // Arrays.toString joins the arguments as "[a, b]" and Uri.decode then undoes the percent
        // escapes, so {"a%20b"} is logged as "[a b]".
        LogUtil.d(funcName + " : " + Uri.decode(Arrays.toString(args)));
    }
}
