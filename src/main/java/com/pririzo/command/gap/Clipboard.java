/*
 * Copies text sent from the page to the system clipboard. CommandManager gives it the application
 * context, which copy needs in order to reach the clipboard service.
 */
package com.pririzo.command.gap;

import android.content.Context;
import android.text.ClipboardManager;

import com.pririzo.command.Command;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.evbelio.util.LogUtil;

public class Clipboard extends Command
{
    private Context mContext;

    private static Clipboard instance;

    /**
     * コンストラクタです。
     */
    Clipboard()
    {
    }

    /**
     * Clipboardインスタンスを取得します。
     */
    public static Clipboard getInstance()
    {
        if (instance == null)
        {
            instance = new Clipboard();
        }
        return instance;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public void execute(String funcName, String[] args)
    {
        if ("copy".equals(funcName))
        {
            copy(args);
        }
        else
        {
            throw new IllegalArgumentException("unknown method name : " + funcName);
        }
    }

    /**
     * クリップボードに文字列をコピーします。
     *
     * @param args クリップボードの文字列
     */

    public void copy(String[] args)
    {
        // Anything other than exactly one argument is ignored, and the page gets no reply.
        if (args.length != 1)
        {
            return;
        }

        try
        {
            // The text arrives URL-encoded, so "a%20b" is copied as "a b" and a "+" also becomes a
            // space.
            String content = URLDecoder.decode(args[0], "UTF-8");
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
        }
        catch (UnsupportedEncodingException e)
        {
            LogUtil.e(e);
        }
    }
}
