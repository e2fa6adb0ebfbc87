/*
 * Reads a license XML into IP and MAC lists plus a map from module code to end date, then answers
 * whether a module is still valid today. parse fills the lists and the map, and the getters and
 * validate read them. ip and mac elements are collected at any depth, but modules are read only as
 * direct children of the root, plus one level of submodules under each. AuthValidater relies on
 * notPast and the two getModultAuth lookups.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.DateUtil;

/**
 * 授权XML解析：&lt;auth&gt;下的&lt;ip&gt;、&lt;mac&gt;条目和&lt;module code=".." end="yyyy-MM-dd"&gt;，
 * 模块内可嵌套同样格式的子模块
 */
public class AuthParser {

    private static final Logger logger = Logger.getLogger(AuthParser.class);

    /**
     * Live lists that getIpList and getMacList return directly, so callers see later changes.
     */
    private final List<String> ipList = new ArrayList<String>();
    private final List<String> macList = new ArrayList<String>();
    /** 模块截止日期，键为模块编码或“模块编码/子模块编码” */
    private final Map<String, String> endMap = new HashMap<String, String>();

    /**
     * 解析授权XML
     * @param is 输入流
     * @return 成功返回true
     */
    public boolean parse(InputStream is) {
        try {
            // Any parse or I/O error is caught below and turns into false. Entries added before
            // the error stay in the lists and map.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
            // getElementsByTagName searches the whole tree, so ip entries nested inside modules
            // count too.
            readText(root.getElementsByTagName("ip"), ipList);
            readText(root.getElementsByTagName("mac"), macList);
            for (Element module : childModules(root)) {
                String code = module.getAttribute("code");
                // A repeated module code overwrites the earlier end date. A call to parse on the
                // same instance adds to the existing entries.
                endMap.put(code, module.getAttribute("end"));
                for (Element sub : childModules(module)) {
                    // A slash joins the two codes, so getModultAuth(code, subCode) finds this
                    // entry by building the same string.
                    endMap.put(code + "/" + sub.getAttribute("code"), sub.getAttribute("end"));
                }
            }
            return true;
        } catch (Exception e) {
            logger.error("解析授权XML失败\n" + CommonUtil.getExceptionInfo(e));
            return false;
        }
    }

    public List<String> getIpList() {
        return ipList;
    }

    public List<String> getMacList() {
        return macList;
    }

    /**
     * 取模块截止日期
     * @param code 模块编码
     * @return 截止日期（yyyy-MM-dd），未授权返回null
     */
    public String getModultAuth(String code) {
        return endMap.get(code);
    }

    /**
     * 取子模块截止日期
     * @param code 模块编码
     * @param subCode 子模块编码
     * @return 截止日期（yyyy-MM-dd），未授权返回null
     */
    public String getModultAuth(String code, String subCode) {
        return endMap.get(code + "/" + subCode);
    }

    /**
     * 模块已授权且未过截止日期（当天有效）
     * @param code 模块编码
     */
    public boolean validate(String code) {
        return notPast(getModultAuth(code));
    }

    /** 截止日期不早于今天 */
    static boolean notPast(String end) {
        // Compares the date strings as text, which matches date order only because both are
        // zero-padded yyyy-MM-dd. An end equal to today compares as 0 and passes; a null end
        // fails.
        return end != null && end.compareTo(DateUtil.dateToString(new Date(), "yyyy-MM-dd")) >= 0;
    }

    private static void readText(NodeList nodes, List<String> list) {
        for (int i = 0; i < nodes.getLength(); i++) {
            // Trimmed so whitespace and line breaks around the value do not stop exact matches in
            // AuthValidater.
            list.add(nodes.item(i).getTextContent().trim());
        }
    }

    private static List<Element> childModules(Element parent) {
        List<Element> list = new ArrayList<Element>();
        // Walks only direct children, so a module nested two levels down is never returned.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "module".equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
