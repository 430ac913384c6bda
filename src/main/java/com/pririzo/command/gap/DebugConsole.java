package com.pririzo.command.gap;

import com.pririzo.command.Command;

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

    public void execute(String funcName, String[] args)
    {
    }
}
