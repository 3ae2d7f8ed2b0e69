/*
 * Holds static settings shared across the package, such as the DEBUG flag that gates diagnostic
 * prints, and starts the Windows help viewer.
 */
package ellelor;

import java.io.IOException;

class Info
{
//提供一些公用方法方便程序使用
   static public boolean DEBUG = false;   //运行该变量可以打印一些调试信息
   static public String OSNAME = null;    //运行环境的操作系统

        // 调用系统的帮助文件
        public static void callWinHlp(String hlpID)
        {
        	String cmd = null;
        	try
			{
                // A null id omits the -n option; the relative path to the help file is resolved
                // against the process's working directory.
                if (hlpID != null)
                    cmd = "winhlp32 -n" + hlpID +
                          " ..\\..\\ispcpld\\bin\\introduction.hlp";
                else
                    cmd = "winhlp32 ..\\..\\ispcpld\\bin\\introduction.hlp";
                Runtime.getRuntime().exec(cmd);
			}
			catch(IOException x)
			{
				if(DEBUG)System.err.println("Could not invoke command="+cmd);
			}
		}
}
