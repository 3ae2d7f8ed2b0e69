/*
 * Loads a well-formed INI file into a two-level map, from section to member to item, serves reads
 * and writes against that in-memory copy, and can rewrite the whole file from it. Section and
 * member names both match ignoring case through StrHashMap. The file constructor parses at once; a
 * missing or unreadable file leaves the map empty but keeps the name, so writeToFile can create
 * the file later. The no-arg constructor sets no name, so only the map methods apply to it.
 */
package ellelor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/*
操作INI文件,能做的包括把文件中SECTION,SECTION下的MEMEBER-ITEM等数据读入内存
在内存中可对文件内容进行读写操作,也可将对内存中的INI数据存回到INI文件中,适用于格式良好的INI文件

*/

public class IniProfile
{
    /**
     * Set even when reading fails, since writeToFile writes to this path.
     */
    String     m_fileName = null;          //文件名
    /**
     * Maps each section name to a StrHashMap from member to item; both levels are
     * case-insensitive.
     */
    StrHashMap m_fileBuf = new StrHashMap(10);
    public IniProfile(){}
	public IniProfile(String file)
    {
        try
        {
            m_fileName  = file;
            BufferedReader reader = new BufferedReader(new FileReader(file));
            readFile(reader);
            reader.close();
        }
        catch(java.io.FileNotFoundException e)
        {
            if(Info.DEBUG)
                System.err.println(e);
        }
        catch(java.io.IOException e)
        {
            if(Info.DEBUG)
                System.err.println(e);
        }
    }

    /**
     * 从文件中读出数据存入内存并按SECTION,MEMBER,ITEM的方式纪录
     * @param reader 读文件对象
     */
    private void readFile(BufferedReader reader)
    {
        String     strLine;
        // Stays null until the first section header, so member lines above any header are dropped.
        StrHashMap membersMap = null;
        try
        {
           while((strLine =  reader.readLine()) != null)
           {
                strLine = strLine.trim();

                if(strLine.startsWith(";")) continue;//注释
                if(strLine.length() == 0) continue;

                // A header needs both brackets after trimming; a line like "[a" falls through and
                // is parsed as a member.
                if(strLine.startsWith("[") && strLine.charAt(strLine.length()-1) == ']')
                {
                    //读到一个section
                    String section = strLine.substring(1,strLine.length()-1).trim();
                    if(Info.DEBUG) System.out.println("Section = "+section);
                    // A repeated header, even in a different case, reopens the same map, so its
                    // members merge and a later duplicate member overwrites the earlier item.
                    if(m_fileBuf.containsKey(section))
                    {
                        membersMap = (StrHashMap)m_fileBuf.get(section);
                    }
                    else
                    {
                        m_fileBuf.put(section,(membersMap = new StrHashMap(10)));
                    }
                }
                else if(membersMap != null)
                {//读到多个member-item

                    // The item is all the text after the first "=", so "a=b=c" stores "b=c".
                    // Tokenizing skips empty tokens, so "=x" makes "x" the member with an empty
                    // item.
                    StringTokenizer tok = new StringTokenizer(strLine,"=");
                    // A line made only of "=" signs yields no token and is skipped.
                    if(tok.hasMoreTokens())
                    {
                        String member  = tok.nextToken() ;
                        member = member.trim();
                        String item;
                        if(Info.DEBUG) System.out.println("memeber = "+member);
                        // nextToken("") returns the rest of the line, still starting with the
                        // separating "=", which substring(1) drops; "a==b" gives "=b", while "a="
                        // finds no second token and gives "".
                        if(tok.hasMoreTokens())
                            item  = tok.nextToken("").substring(1).trim();
                        else //member 没有item时认定item 为空串
                            item = "";

                        membersMap.put(member,item);
                    }
                }
           }
        }
        catch(java.io.IOException e)
        {
            // Unlike the other error paths, this prints whatever the debug flag says; sections
            // read before the failure are kept.
            System.err.println(e);
        }
    }

    /**
     * 获取一个String型member-item数据
     * @param section String 类型SECTION
     * @param member  String 类型MEMBER
     * @param defItem String 类型默认的ITEM
     * @return String 类型ITEM
     */
    public String getStrMember(String section,String member,String defItem)
    {
        StrHashMap map = null;
        // A stored empty string is returned as it is; the default only covers a missing section or
        // member.
        if(m_fileBuf.containsKey(section))
        {
            map = (StrHashMap)m_fileBuf.get(section);
            String temp = (String)map.get(member);
            if(temp != null)
                return temp;
            else
                return defItem;
        }
        else
            return defItem;
    }

    /**
     * 设置或添加一个member -item
     * @param section String 类型SECTION
     * @param member  String 类型MEMBER
     * @param item    String 类型item
     */
    public void setStrMember(String section,String member,String item)
    {
        StrHashMap map = null;
        // Changes live only in memory until writeToFile runs.
        if(m_fileBuf.containsKey(section))
        {
            map = (StrHashMap)m_fileBuf.get(section);
            map.put(member,item);
        }
        else
        {
            m_fileBuf.put(section,(map = new StrHashMap(10)));
            map.put(member,item);
        }
    }

    /**
     * 向文件中重新写入数据，用在需要更新ini文件中数据的地方,原文件中无用的数据如注释信息将无效
     */
    public void writeToFile() throws java.io.IOException
    {
        try
        {
            // FileWriter truncates the file; sections and members come out in HashMap iteration
            // order, not the order they were read, and each pair is written as "member = item",
            // which readFile trims when reading it back.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(m_fileName)),true);
            Set         sectionSet = m_fileBuf.keySet();
            Iterator    sIt = sectionSet.iterator();
            StrHashMap  membersMap = null;
            Set         memberSet = null;
            while(sIt.hasNext())
            {
                String section = (String)sIt.next();
                writer.println("["+section+"]");

                //write members
                membersMap = (StrHashMap)m_fileBuf.get(section);
                memberSet = membersMap.keySet();
                Iterator  mIt = memberSet.iterator();
                while(mIt.hasNext())
                {
                    String member = (String)mIt.next();
                    String item = (String)membersMap.get(member);
                    writer.println(member+" = "+item);
                }
                // Blank separator line, which readFile skips as empty.
                writer.println();
            }
            writer.close();
        }
        catch(java.io.IOException e)
        {
            if(Info.DEBUG)System.out.println(e);
            // Rethrown so callers learn that the write failed; the print only happens in debug
            // mode.
            throw e;
        }
    }


    //常用的SECTION,MEMBER,ITEM数据

    static final String PRODUCT_INFO_SEC = "Product Info";
    static final String NET_SETTING_SEC  = "Net Setting";
    static final String MANUL_PROXY_SEC  = "Manul Proxy";
    static final String SCRIPT_PROXY_SEC = "Script Proxy";
    static final String SERVER_INFO_SEC  = "Server Info";

    static final String NET_SELECT    = "Select";//为用什么代理上网
    static final String PROXY_SERVER  = "Server";
    static final String PROXY_PORT    = "Port";
    static final String PROXY_FILE    = "Script_File";

    static final String SEL_PRODUCT   = "Sel_Product";
    static final String SERVER_URL    = "Server_Url";
    static final String WEB_URL       = "Web_Url";

    static final String MANUL_PROXY_ITEM  = "ManulProxy";
    static final String SCRIPT_PROXY_ITEM = "ScriptProxy";
    static final String DIRECT_ITEM       = "Direct";


    static final String CONTINUE     = "Continue";
    static final String STOP         = "Stop";

    /**
     * Kept as a String so it can be passed straight as the defItem of getStrMember.
     */
    static final String DEFAULT_LOGIC_DELAY = "60";
}
