/*
 * Forwards the page's "bgmStop" call to the shared BgmController; any other function name throws
 * IllegalArgumentException.
 */
package com.pririzo.command.gap;

import com.pririzo.command.Command;
import com.pririzo.controller.BgmController;

import jp.co.evbelio.util.LogUtil;

public class Bgm extends Command
{
    private static Bgm instance;

    /**
     * コンストラクタです。
     */
    Bgm()
    {
    }

    /**
     * Bgmインスタンスを取得します。
     */
    public static Bgm getInstance()
    {
        if (instance == null)
        {
            instance = new Bgm();
        }
        return instance;
    }

    public void execute(String funcName, String[] args)
    {
        if ("bgmStop".equals(funcName))
        {
            bgmStop(args);
        }
        else
        {
            throw new IllegalArgumentException("unknown method name : " + funcName);
        }
    }

    /**
     * bgmを止めます。
     *
     * @param args 手渡された配列、今回は未使用
     */
    public void bgmStop(String[] args)
    {
        LogUtil.d();
        // The args array is ignored, so the page may send any number of arguments.
        BgmController.getInstance().stop();
    }
}
