/*
 * Turns the text of a license file into a LicenseFileInfo by walking its lines once, with a flag
 * that marks whether the loop is inside the private-key block. A BEGIN header sets the version and
 * opens the block, key lines are gathered into a buffer, and an MD5SUM marker or END header closes
 * it and stores the joined key; the line after MD5SUM is kept as the checksum. Outside the block,
 * any line with a dash goes to toLicenseFileInfoItem, which splits it into a key, status and value
 * item. main runs parse on a sample and prints the result.
 */
package com.mirozo.console.cbb.common.kes.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseFileInfoParse {
    /**
     * Returns an object even for null or empty input, in which case its fields stay as a new
     * LicenseFileInfo has them. Lines are split on \n only, and the trim on each line removes a
     * trailing \r from CRLF text.
     */
    public static LicenseFileInfo parse(String licenseInfoStr) {
        LicenseFileInfo licenseInfo = new LicenseFileInfo();

        if (licenseInfoStr == null || licenseInfoStr.isEmpty()) {
            return licenseInfo;
        }

        //将licenseInfoStr字符串按照换行符分割成数组
        String[] lines = licenseInfoStr.split("\n");

        //判断标志位，如果是true，则说明我们正在处理私钥的内容
        boolean isPrivateKeySection = false;

        // Holds the key lines between the header and the closing marker; it is cleared each time
        // the block closes, so a later block does not append to an earlier one.
        StringBuilder privateKeyBuilder = new StringBuilder();

        // An index loop is needed because the MD5SUM branch advances i to consume the checksum
        // line.
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();

            //使用正则，尝试搜索开始私钥
            Pattern pattern = Pattern.compile("BEGIN\\s+(?:KINGASE\\.)?LICENSE\\.([0-9]+\\.[0-9]+)\\s+PRIVATE\\s+KEY");
            // The header may sit inside a run of dashes, so find() is used rather than matches();
            // group 1 is the dotted version, e.g. 3.0 for a BEGIN ... LICENSE.3.0 PRIVATE KEY
            // line.
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                //进入了私钥内容
                isPrivateKeySection = true;
                //如果条件满足，将正则中匹配到的第一个捕获组（括号内的内容）赋值给变量version
                String version = matcher.group(1);
                licenseInfo.setVersion(version);
            } else if (isPrivateKeySection && line.contains("MD5SUM")) {
                //离开了私钥内容
                isPrivateKeySection = false;

                // Each key line was appended with one trailing space, so trim drops only the last
                // one: lines A and B give "A B". A BEGIN header with neither MD5SUM nor END after
                // it leaves the private key unset.
                licenseInfo.setPrivateKey(privateKeyBuilder.toString().trim());
                privateKeyBuilder.setLength(0);

                //如果满足条件，获取“MD5SUM”的下一行内容，这一行内容是md5值
                if (i + 1 < lines.length) {
                    // The checksum is the next line, trimmed, whatever its content; if MD5SUM is
                    // the last line, no checksum is set.
                    String md5Line = lines[i + 1].trim();
                    licenseInfo.setMd5Sum(md5Line);
                    //跳过下一行的”md5值“，避免重复处理
                    i++;
                }
            } else {
                //使用正则，尝试搜索结束私钥
                Pattern endPattern = Pattern.compile("END\\s+(?:KINGASE\\.)?LICENSE\\.([0-9]+\\.[0-9]+)\\s+PRIVATE\\s+KEY");
                Matcher endMatcher = endPattern.matcher(line);
                // Reached only while the block is still open, i.e. when no MD5SUM marker came
                // first. When MD5SUM did close the block, the END line falls to the last branch;
                // it starts with '-', so toLicenseFileInfoItem returns null and nothing is added.
                if (isPrivateKeySection && endMatcher.find()) {
                    //匹配到结束私钥时，同样离开了私钥内容
                    isPrivateKeySection = false;

                    licenseInfo.setPrivateKey(privateKeyBuilder.toString().trim());
                    privateKeyBuilder.setLength(0);
                } else if (isPrivateKeySection) {
                    //如果当前内容是正在处理的私钥内容，那么携带这一行的内容添加到privateKeyBuilder中，
                    //与此同时，在内容间插入空格，避免内容粘连
                    privateKeyBuilder.append(line).append(" ");
                } else {
                    // Lines with no dash, such as blank lines, are skipped, and lines that yield
                    // null are not added.
                    if (line.contains("-")) {
                        LicenseFileInfoItem item = toLicenseFileInfoItem(line);
                        if (item != null) {
                            licenseInfo.getItems().add(item);
                        }
                    }
                }
            }
        }

        return licenseInfo;
    }

    /**
     * Splits a line at its first and second runs of dashes: the text before the first run is the
     * key, the text between the runs is the status, and the text after the second run is the
     * value, each trimmed. For "A --- B --- x-y" this gives A, B and x-y, since dashes inside the
     * value are left alone. With only one run, as in "A ------ B", the status is B and the value
     * is empty.
     */
    public static LicenseFileInfoItem toLicenseFileInfoItem(String line) {
        //查找第一个分割符
        int firstSeparatorStart = -1;
        for (int j = 0; j < line.length(); j++) {
            if (line.charAt(j) == '-') {
                firstSeparatorStart = j;
                break;
            }
        }

        // Zero means no key text precedes the dashes and -1 means there is no dash at all; both
        // cases return null.
        if (firstSeparatorStart > 0) {
            //寻找第一个分隔符的结束下标
            int firstSeparatorEnd = firstSeparatorStart;
            // Moves past the whole run, so firstSeparatorEnd ends at the first non-dash index or
            // at the line length.
            while (firstSeparatorEnd < line.length() && line.charAt(firstSeparatorEnd) == '-') {
                firstSeparatorEnd++;
            }

            //寻找下一个分隔符开始位置（如果存在的话）
            int secondSeparatorStart = -1;
            for (int j = firstSeparatorEnd; j < line.length(); j++) {
                if (line.charAt(j) == '-') {
                    secondSeparatorStart = j;
                    break;
                }
            }

            LicenseFileInfoItem item = new LicenseFileInfoItem();
            item.setKey(line.substring(0, firstSeparatorStart).trim());

            // The search began at a non-dash character, so any found index is greater than
            // firstSeparatorEnd; the test is true exactly when a second run exists.
            if (secondSeparatorStart > firstSeparatorEnd) {
                //至少有两个分隔符
                int secondSeparatorEnd = secondSeparatorStart;
                while (secondSeparatorEnd < line.length() && line.charAt(secondSeparatorEnd) == '-') {
                    secondSeparatorEnd++;
                }

                item.setStatus(line.substring(firstSeparatorEnd, secondSeparatorStart).trim());

                // Everything after the second run is kept, including any later dashes.
                String value = line.substring(secondSeparatorEnd).trim();
                item.setValue(value);

            } else {
                item.setStatus(line.substring(firstSeparatorEnd).trim());
                item.setValue("");
            }
            return item;
        }
        return null;
    }

    /**
     * Parses a sample license text and prints the version, key, checksum and every item, showing
     * what parse produces.
     */
    public static void main(String[] args) {
        String conent = "-------------------BEGIN KINGASE.LICENSE.3.0 PRIVATE KEY-------------------\n" +
                "C2jEV4qxkPiL106gQ3qln7Mq1xLNsn9O/eV9rFxhSnnUPNZxbK4sQXC9eCc56HPzsMFybE\n" +
                "vye7qLXGRoXTgSEL7I/zqAJH4Pgjtz103k73uJjpuvB/KNvAuKpkhqCHkB7iPk+A3sfw4P\n" +
                "ATodyPr5msUnF1OeaZVbx0GVL4D4qR4vga73Wq5SD7g+YZd6uoTxmkOxWPRytYpeHcwDxY\n" +
                "uS1RVBvaN+34D0Oft0nwRB+mLn8yYwmtwMeWA161C2LjPxT+JX0CyuLNPuEBE4rsYbyOe2\n" +
                "hEDwazhy8A+0fi32YJeeDylidhEnnC6gpiOEgZzruEDdwrMI2tz46xiP6CoOXouJZ9DsDI\n" +
                "LWlBbdMxwxWAqXLl/iwPVWtTEkJfBTku8UUyRa3SEhft9iQX2zBSxwuqHNuPwIAj4pwkXn\n" +
                "c+PzF/vDN9Agd1y+icWlo1yYnv/39l4MP6VxmyyIVl7O3//XPy7eItnrEC0rqoTIEdEhoR\n" +
                "5Kx/EA9C2vNBqg6/CrONYQTJ4Mi5xzoWWfn/lbmkd/L1HOFxJQCHvpi19Gq5A4G7kIQ/FS\n" +
                "MhuTgIux4jpTeiu2Vf7uHzi7rBrdqYz7K4bI7b6cE5MxNlNBKQyQIBXLKDA7ZibGki2WZh\n" +
                "rD6mYRbDfcEZfF3ZT48G1MGSjzTXs0b12YGLp/SV9Dea/xg3Cbxj0Rk0fP+su9xv7acssj\n" +
                "pYhAO81PCybQ3rEMZbHvG+bLjecxh+8MCRaDhN413T3fiAfcAOHIbiJGRA0DA8AkVgGe8B\n" +
                "zs5EWlFuF9VutmcqE/0IDwYuImVAbVfd99MQ1M2sLG8OS7mg1gAZtuScPWCy0Zc3JEQawS\n" +
                "m3MAEctRQofRHC6FN/spcxr8RuT/MhChrkGor4jkNOb/x5wNdwob9QfL02D3iMaWBJdzbJ\n" +
                "nUQa6uSej660pOGq4rfXMdM3JvnprEd+9Wo9jSUka+eF0uGnMmoRjj5Tbhn0slOpdK+/M/\n" +
                "/LRPHgJRh8vUAZKjZgqp4s6XUybzFM6PnstRW65KxYypif1xBC5qwVoodcnmkn1jOgWlqV\n" +
                "oQNotO6LDf5I6ZUeD4ufNzkUjmsiKbdQxMrD4I9UwOt96u2fIp9C4uVraIfqUw/qc6COBi\n" +
                "Fl4ULdTQN7wSpTbzev+09/jIOAysqatRVcox1yhezRo9PbZvjoMZMW84sI9Qz7pVFSkz64\n" +
                "fd8dhePfxAcFNC7o5HRaBTtXHmiZedJlS7gr61fbB3HhgdTnbQUOH9MqbzIcJ1gISQHGqc\n" +
                "3DHfALtoQpX/hSrUGYTamfvQzunE5h/FFw9o6jzFlpC6Izo/cUbV9gsv8pZRvS1K0+YOoZ\n" +
                "LJBVPBZM5cLtDnfG0XbtBKFrHn/lfqrZNQBOMgQqhh8Nz38YQuX5lrxi6BKnhYtRQkJgu3\n" +
                "IWTruiZWWqaAmlEQfT7njekBqB5r+XoHCy2up1pQ2ToHORjQwjcGaiuRcXQ2yjevDYaJ6B\n" +
                "p2mWrKXa073mStMkeg7n0WfUaWSGyponKDZzshN4lrC+eigZvZkmiiLHN+t5kwSjQyq1eL\n" +
                "UGGmqZgtOirCPisqIh9j/fO0VskDIhDCzMoyThCbIHXsibkeTgEGYoEcl2QmTZeAW/XNxA\n" +
                "dCD6AYD1SLWzDfw7Y3R3TemRC43X44159f13wKCy2nL8jG6lLpk1cW1nN3ZaiA+yYFsTjv\n" +
                "zvhwfZvIKEexCtDXSSSbaACYYICzTgQjFTgDrGwGduRgnd9ep+UeJbUc6gr/G7WWfS3yr/\n" +
                "wYV+JF84z2f9LWCkO/JiE3/BT2bSjERxK6rmiyg1lzjFwdlMdvAR2trTXAsnvl+A==\n" +
                "----------------------------------MD5SUM-----------------------------------\n" +
                "bb0341ef61bdd0b9f0b2f2e20c00501a\n" +
                "-------------------END KINGASE.LICENSE.3.0 PRIVATE KEY---------------------\n" +
                "License序列号 --- 启用 --- 3F9B777C-3457-11EF-AACD-000C29CBE49F\n" +
                "生产日期 --- 启用 --- 2024-06-27\n" +
                "产品名称 --- 启用 --- KingbaseES V8\n" +
                "细分版本模板名 --- 启用 --- SALES-企业版 V9R1\n" +
                "产品版本号 --- 启用 --- V009R001C\n" +
                "浮动基准日期 ------ 启用\n" +
                "有效期间 --- 启用 --- 90\n" +
                "用户名称 --- 启用 --- 官方网站试用授权\n" +
                "项目名称 --- 启用 --- 官方网站试用授权\n" +
                "CPU检查 --- 启用 --- 0\n" +
                "容器名称 --- 禁用 --- 0\n" +
                "MAC地址 --- 启用 --- 00:00:00:00:00:00\n" +
                "最大连接数 --- 启用 --- 0\n" +
                "分区 --- 启用 --- 0\n" +
                "物理同步 --- 启用 --- 0\n" +
                "读写分离模块 --- 启用 --- 0\n" +
                "恢复到指定时间点 --- 启用 --- 0\n" +
                "集群对网络故障的容错 --- 启用 --- 0\n" +
                "快速加载 --- 启用 --- 0\n" +
                "日志压缩 --- 启用 --- 0\n" +
                "全文检索 --- 启用 --- 0\n" +
                "性能优化包(性能诊断) --- 启用 --- 0\n" +
                "性能优化包(性能调优) --- 启用 --- 0\n" +
                "保密通讯协议 --- 启用 --- 0\n" +
                "审计 --- 启用 --- 0\n" +
                "三权分立 --- 启用 --- 0\n" +
                "透明加密 --- 启用 --- 0\n" +
                "强制访问控制 --- 启用 --- 0\n" +
                "列加密 --- 启用 --- 0\n" +
                "密码复杂度 --- 启用 --- 0\n" +
                "用户锁定 --- 启用 --- 0\n" +
                "集群管理软件 --- 启用 --- 0\n" +
                "集群配置工具 --- 启用 --- 0\n" +
                "集群高级管理包 --- 启用 --- 0\n" +
                "并行查询 --- 启用 --- 0\n" +
                "并行备份还原 --- 启用 --- 0\n" +
                "异构数据源 --- 启用 --- 0\n" +
                "日志解析 --- 启用 --- 0\n" +
                "GIS --- 启用 --- 0\n" +
                "日志解析为SQL --- 启用 --- 0\n" +
                "操作系统类型 --- 启用 --- 0\n" +
                "数据守护集群 --- 启用 --- 0\n" +
                "多活共享存储集群 --- 启用 --- 0\n";
        LicenseFileInfo licenseInfo = parse(conent);
        System.out.println(licenseInfo.getVersion());
        System.out.println(licenseInfo.getPrivateKey());
        System.out.println(licenseInfo.getMd5Sum());
        System.out.println("Items count: " + licenseInfo.getItems().size());
        licenseInfo.getItems().forEach(item ->
                System.out.println("Key: " + item.getKey() + ", Status: " + item.getStatus() + ", Value: " + item.getValue())
        );
    }
}
