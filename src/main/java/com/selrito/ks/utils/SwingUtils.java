/*
 * Static helpers for a Swing desktop tool that keeps its settings as UTF-8 text files under the
 * working directory's config, logs and resources folders. Account rows in a DefaultTableModel are
 * saved one line per row with fields joined by SPLIT_CHAR, and loaded back with a publish count
 * read from a per-account record file located through getAccountId. The topic and sensitive-word
 * texts fall back to built-in defaults when their file is missing or blank, and are then parsed
 * into a map or a set. The remaining methods show dialogs, mask names and passwords, and overwrite
 * key and cookie files.
 */
package com.selrito.ks.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class SwingUtils {

    /**
     * Field separator in account.txt; handleInput removes it from each cell before saving, so a
     * cell value cannot add an extra field.
     */
    public static final String SPLIT_CHAR = "@-@";

    /**
     * Default topic text, one "category: tags" pair per line; getTopicMap splits each line at its
     * first colon and keeps the space after it in the value.
     */
    private static String DEFAULT_TOPIC = "裤: #时尚百搭裤子 #舒适穿搭 #裤子设计感\n" +
            "服装: #时尚穿搭 #时尚百搭 #服装设计感\n" +
            "套装: #每日穿搭分享 #时尚百搭 #好物一起分享\n" +
            "T恤: #穿搭技巧 #新品上新 #时尚潮牌\n" ;

    /**
     * Default sensitive words, one per line; getMinganSet trims them and drops blanks.
     */
    private static String DEFAULT_MINGAN = "神福贴\n" +
            "莆田\n" +
            "维c\n" +
            "VC\n" +
            "aj\n" +
            "备案\n" +
            "tf\n" +
            "az\n" +
            "最后\n" +
            "第一\n" +
            "NO.1\n" +
            "Top1\n" +
            "同仁\n" +
            "婴儿贴\n" +
            "当天\n" +
            "lis\n" +
            "私密\n" +
            "私处\n" +
            "最\n" +
            "世界级\n" +
            "最高级\n" +
            "唯一\n" +
            "首个\n" +
            "首选\n" +
            "顶级\n" +
            "国家\n" +
            "中国\n" +
            "全网\n" +
            "销量\n" +
            "独一无二";

    public static void showInfo(Component component, String msg) {
        JOptionPane.showMessageDialog(component, msg, "消息提示", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Returns JOptionPane.YES_OPTION (0) or NO_OPTION (1), or CLOSED_OPTION (-1) when the dialog
     * is closed without a choice.
     */
    public static int showConfirm(Component component, String msg) {
        return JOptionPane.showConfirmDialog(component, msg, "消息提示", JOptionPane.YES_NO_OPTION);
    }

    /**
     * The path is built from the working directory, not the classpath, so ImageIO.read throws
     * IOException when the file cannot be read there.
     */
    public static Image getLogoImage() throws IOException {
        return ImageIO.read(new File(getResourcePath("images/logo.png")));
    }


    /**
     * Only columns 0, 1, 2, 5, 6 and 7 are written; the publish count, status and action columns
     * are rebuilt by loadAccountFromFile.
     */
    public static void saveAccountToFile(DefaultTableModel tableModel) throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/account.txt";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String content = "";
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String account = handleInput((String) tableModel.getValueAt(i, 0)) + SPLIT_CHAR;
            String password = handleInput((String) tableModel.getValueAt(i, 1)) + SPLIT_CHAR;
            String goodSource = handleInput((String) tableModel.getValueAt(i, 2)) + SPLIT_CHAR;
            String keywordText = handleInput((String) tableModel.getValueAt(i, 5));
            String keywordTemp = "";
            // Multi-line keywords are flattened to one line joined by single spaces, because a
            // newline would end the record. On load every space becomes a line break again, so a
            // space inside one keyword line also turns into a break.
            for (String keywordLine : keywordText.trim().split("\n")) {
                // Example: a keyword cell "a\n b \nc" becomes "a b c".
                keywordTemp += keywordLine.trim() + " ";
            }
            keywordTemp = keywordTemp.trim() + SPLIT_CHAR;
            String minFeeText = handleInput((String) tableModel.getValueAt(i, 6)) + SPLIT_CHAR;
            // The last field ends the record with a newline instead of the separator.
            String minFeeRate = handleInput((String) tableModel.getValueAt(i, 7)) + "\n";
            content = content + account + password + goodSource + keywordTemp + minFeeText + minFeeRate;
        }
        // A non-appending FileOutputStream replaces the whole file, and the true flag makes IoUtil
        // close the stream after writing.
        IoUtil.write(new FileOutputStream(file), true, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Rows are appended without clearing the model first, so loading twice shows each account
     * twice.
     */
    public static void loadAccountFromFile(DefaultTableModel tableModel) throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/account.txt";
        File file = new File(filePath);
        // A missing file leaves the model unchanged.
        if (!file.exists()) {
            return;
        }
        for (String line : FileUtil.readUtf8Lines(file, new ArrayList<>())) {
            // The separator contains no regex metacharacters, so split matches it literally. Field
            // order is account, password, goods source, keywords, minimum fee, minimum fee rate.
            // Lines with fewer than three fields are skipped. Missing trailing fields load as
            // empty strings.
            String[] fields = line.split(SPLIT_CHAR);
            if (fields.length < 3) {
                continue;
            }
            // The count comes from the publish record stored under the account's id.
            List<String> publishList = getPublishNum(getAccountId(fields[0], fields[1]));
            // Example: a stored "red blue" loads into the keyword cell as "red\nblue".
            String keywordText = fields.length >= 4 ? fields[3].replace(" ", "\n") : "";
            String minFeeText = fields.length >= 5 ? fields[4] : "";
            String minFeeRate = fields.length >= 6 ? fields[5] : "";
            // Nine columns in the order the table expects: the three stored fields, the publish
            // count, a fixed status text, the keywords, the two fee fields and a fixed action
            // label.
            tableModel.addRow(new Object[]{fields[0], fields[1], fields[2], publishList.size(), "未检测", keywordText, minFeeText, minFeeRate, "重新登录"});
        }
    }

    public static String getAccountId(String username, String password) {
        return username + "_" + password.replace(".", "@@@");
    }

    /**
     * A missing file yields an empty map rather than an error.
     */
    public static Map<String, String> fileToMap(String path) throws FileNotFoundException {
        File file = new File(path);
        Map<String, String> map = new HashMap<>();
        if (!file.exists()) {
            return map;
        }
        List<String> results = FileUtil.readLines(file, StandardCharsets.UTF_8, new ArrayList<>());
        fillMap(map, results);
        return map;
    }

    /**
     * Splits on "\n" only, so text with CRLF endings keeps a trailing "\r" in each value.
     */
    public static Map<String, String> strToMap(String str) {
        Map<String, String> map = new HashMap<>();
        List<String> results = Arrays.asList(str.split("\n"));
        fillMap(map, results);
        return map;
    }

    /**
     * Blank lines and lines with no colon, or a colon at position 0, are skipped. A full-width
     * colon is first turned into ":", and the line splits at the first colon; example "a：b:c"
     * gives key "a", value "b:c". Keys and values are not trimmed, and a later duplicate key
     * replaces the earlier one.
     */
    private static void fillMap(Map<String, String> map, List<String> lines) {
        for (String line : lines) {
            // 1 is only a flag meaning "not blank"; the real colon position replaces it below.
            int index = StrUtil.isNotBlank(line) ? 1 : 0;
            if (index != 0) {
                line = line.replace("：", ":");
                index = line.indexOf(":");
            }
            if (index > 0) {
                map.put(line.substring(0, index), line.substring(index + 1));
            }
        }
    }

    /**
     * The number of non-blank lines in this file is used as the account's publish count; a missing
     * file gives an empty list.
     */
    public static List<String> getPublishNum(String accountId) throws FileNotFoundException {
        File file = new File(System.getProperty("user.dir") + "/logs/" + accountId + "/商品发布记录_" + accountId + ".txt");
        List<String> lines = new ArrayList<>();
        if (!file.exists()) {
            return lines;
        }
        lines = FileUtil.readUtf8Lines(file, lines);
        Iterator<String> iterator = lines.iterator();
        while (iterator.hasNext()) {
            String line = iterator.next();
            if (StrUtil.isBlank(line)) {
                iterator.remove();
            }
        }
        return lines;
    }

    public static String handleInput(String input) {
        if (input != null) {
            return input.replace(SPLIT_CHAR, "").trim();
        }
        return input;
    }

    /**
     * Writes one "key:value" line per entry in the map's iteration order and overwrites the file.
     * A value containing ':' reads back whole through fillMap, but a key containing ':' is split
     * at that colon.
     */
    public static void mapToFile(Map<String, String> map, String filePath) throws FileNotFoundException {
        String content = "";
        for (String key : map.keySet()) {
            String value = map.get(key);
            content = content + key + ":" + value + "\n";
        }
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        IoUtil.write(new FileOutputStream(filePath), true, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates the config folder as a side effect. The default is returned but not written to disk,
     * so it applies again on every call until topic.txt has non-blank content.
     */
    public static String getTopicString() throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/topic.txt";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String topic = DEFAULT_TOPIC;
        if (file.exists()) {
            String s = IoUtil.read(new FileInputStream(file), StandardCharsets.UTF_8);
            if (StrUtil.isNotBlank(s)) {
                topic = s;
            }
        }
        return topic;
    }

    /**
     * Replaces topic.txt entirely with the given text; getTopicString reads it back, and blank
     * text brings back the default.
     */
    public static void writeTopicString(String topic) throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/topic.txt";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        IoUtil.write(new FileOutputStream(filePath), true, topic.getBytes(StandardCharsets.UTF_8));
    }


    public static void writeCdKeyString(String cdKey) throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/cdKey.txt";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        IoUtil.write(new FileOutputStream(filePath), true, cdKey.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns null when the file is missing; otherwise every newline is removed and the result
     * trimmed, so a key saved across lines is joined into one string.
     */
    public static String readCdKeyString() throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/cdKey.txt";
        File file = new File(filePath);
        if (file.exists()) {
            String cdKey = IoUtil.read(new FileInputStream(file), StandardCharsets.UTF_8);
            if (cdKey == null) {
                return null;
            }
            return cdKey.replace("\n", "").trim();
        }
        return null;
    }

    /**
     * Reuses strToMap, so the file text and the default parse the same way.
     */
    public static Map<String, String> getTopicMap() throws FileNotFoundException {
        return strToMap(getTopicString());
    }


    /**
     * Same fallback rule as getTopicString, but for mg1.txt and the built-in sensitive-word list.
     */
    public static String getMinganString() throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/mg1.txt";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String mg = DEFAULT_MINGAN;
        if (file.exists()) {
            String s = IoUtil.read(new FileInputStream(file), StandardCharsets.UTF_8);
            if (StrUtil.isNotBlank(s)) {
                mg = s;
            }
        }
        return mg;
    }


    /**
     * Replaces mg1.txt entirely; blank text makes getMinganString use the default list again.
     */
    public static void writeMgString(String mg) throws FileNotFoundException {
        String filePath = System.getProperty("user.dir") + "/config/mg1.txt";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        IoUtil.write(new FileOutputStream(filePath), true, mg.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each line becomes one trimmed entry; blank lines are skipped and repeated words collapse
     * into one.
     */
    public static Set<String> getMinganSet() throws FileNotFoundException {
        String minganString = getMinganString();
        Set<String> minganSet = new HashSet<>();
        for (String mg : minganString.split("\n")) {
            if (StrUtil.isNotBlank(mg)) {
                minganSet.add(mg.trim());
            }
        }
        return minganSet;
    }

    public static String getResourcePath(String relativePath) {
        return System.getProperty("user.dir") + "/resources/" + relativePath;
    }


    /**
     * Keeps the first two and last two characters around five asterisks; example: "abcdef" gives
     * "ab*****ef", "abc" gives "ab*****bc", and "a" gives "a*****a".
     */
    public static String parsePassword(String password) {
        if (StrUtil.isBlank(password)) {
            return "";
        }
        return password.substring(0, password.length() >= 2 ? 2 : password.length()) + "*****" + (password.length() >= 2 ? password.substring(password.length() - 2) : password);
    }

    /**
     * Example: "alice" gives "al*****"; a one-character name is kept whole before the asterisks.
     */
    public static String parseName(String name) {
        if (StrUtil.isBlank(name)) {
            return "";
        }
        return name.substring(0, name.length() >= 2 ? 2 : name.length()) + "*****";
    }

    /**
     * Static synchronized, so calls from different threads write one at a time; each call replaces
     * the file's contents.
     */
    public static synchronized void writeCookie(File file, String cookieStr) throws FileNotFoundException {
        IoUtil.writeUtf8(new FileOutputStream(file), true, cookieStr);
    }
}
