/*
 * Reads /proc/cpuinfo, the per-core cpufreq files under /sys/devices/system/cpu and build
 * properties to describe the device CPU as display strings and an identifier. The public methods
 * share private readers: getCpuInfoValue pulls one cpuinfo field, countProcessors and getCoreCount
 * give two core counts of which getCpuSummary and getCpuId take the larger, and applyToCpuFreqs
 * walks the cpuN directories. getCpuId builds a dotted id and caches it in a static field, while
 * the other methods reread the files on each call. x86 devices take shorter paths that skip the
 * ARM fields.
 */
package com.talrobex.superboost.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.StreamUtils;
import com.talrobex.framework.util.SystemProperties;
import com.talrobex.framework.util.collection.BiFunction;
import com.talrobex.framework.util.collection.CollectionUtils;
import com.talrobex.framework.util.collection.Function;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuHelper {
    private static final String TAG = "CPUHelper";
    /**
     * Holds the result of getCpuId and is reused while non-empty. It is written once the id is
     * built, including the core-count fallback.
     */
    private static String cachedCpuInfo;
    private static int cachedCoreCount;
    private static String CPU_INFO_PATH = "/proc/cpuinfo";

    /**
     * Suffix appended to each cpuN directory path, e.g.
     * /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq.
     */
    static String maxFreqPath = "/cpufreq/cpuinfo_max_freq";

    static String minFreqPath = "/cpufreq/cpuinfo_min_freq";

    static String curFreqPath = "/cpufreq/scaling_cur_freq";

    /**
     * 提取核心架构.
     */
    private static String extractArmVersion(String cpu) {
        if (!TextUtils.isEmpty(cpu)) {
            // Matches a case-insensitive "ARM", any one character, then digits: "ARMv8 Processor
            // rev 1 (v8l)" yields "ARMv8". With no match the input comes back whole.
            Pattern pattern = Pattern.compile("(ARM.\\d+)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(cpu);
            if (matcher.find()) {
                cpu = matcher.group(1);
            }
        } else {
            // Null or empty input becomes "", so callers never receive null.
            cpu = "";
        }
        return cpu;
    }

    /**
     * 获取硬件(处理器)名字.
     *
     * @return 硬件名字
     */
    public static String getHardwareName() {
        // x86 devices skip cpuinfo parsing and use CpuInfo.getCpuName().
        if (DeviceId.isX86()) {
            return CpuInfo.getCpuName();
        }

        StringBuilder stringBuilder = new StringBuilder();
        String hardware = getCpuInfoValue("Hardware");
        String model = Build.MODEL;
        // A hardware value that contains the device model is dropped, so the model is not shown as
        // the chip name. Example: hardware "Qualcomm Technologies, Inc SDM845" and platform
        // "sdm845" give "Qualcomm Technologies, Inc SDM845(sdm845)". An empty hardware value
        // leaves the builder empty, so the platform then appears alone, without parentheses.
        if (model != null && hardware.contains(model)) {
            hardware = null;
        }
        if (hardware != null) {
            stringBuilder.append(hardware);
        }

        String platform = getBoardPlatform();
        if (Build.MODEL != null && platform.contains(Build.MODEL)) {
            platform = null;
        }
        if (!TextUtils.isEmpty(platform)) {
            if (TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append(platform);
            } else {
                stringBuilder.append("(").append(platform).append(")");
            }
        }
        return stringBuilder.toString();
    }

    // 用于放在 cpuId 中的数字需要注意进行16进制处理
    private static String normalizeHex(String input) {
        // Trims, lowercases and drops a leading 0x, so " 0x41" becomes "41". Null and empty input
        // are returned unchanged.
        if (!TextUtils.isEmpty(input)) {
            input = input.trim().toLowerCase();
            if (input.startsWith("0x")) {
                input = input.substring(2);
            }
        }
        return input;

    }

    /**
     * 获取CPU摘要, 格式：(核心数) + 核心架构.
     * e.g.:
     * <ul>
     * <li>(4)ARMv8</li>
     * </ul>
     */
    public static String getCpuSummary() {
        // Zero from both counters is shown as 1. For example, eight processors and an ARMv8 name
        // give "(8)ARMv8".
        long coreCount = Math.max(countProcessors(), getCoreCount());
        String armVersion = extractArmVersion(getProcessorName());
        return String.format("(%d)%s", coreCount == 0 ? 1 : coreCount, armVersion);
    }

    /**
     * 统计核心数
     */
    private static int countProcessors() {
        int count = 0;
        String cpuinfo = StreamUtils.readFile(CPU_INFO_PATH);
        if (!TextUtils.isEmpty(cpuinfo)) {
            // Counts lines that contain a lowercase "processor" and end in a digit, such as
            // "processor : 3". Because the match is case-sensitive, a "Processor : AArch64 ..."
            // model line is not counted.
            Matcher matcher
                    = Pattern.compile("^.*processor.*\\d$", Pattern.MULTILINE).matcher(cpuinfo);
            while (matcher.find()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取CPU编号，格式：核心数.制造商.part.变体.版本.架构版本.
     */
    public static String getCpuId() {
        // Any non-empty cached value, including a bare core count, ends all further parsing.
        if (!TextUtils.isEmpty(cachedCpuInfo)) {
            return cachedCpuInfo;
        }

        int coreCount = Math.max(countProcessors(), getCoreCount());

        if (DeviceId.isX86()) {
            // On x86 the id is the core count alone, e.g. "4".
            cachedCpuInfo = "" + coreCount;
            return cachedCpuInfo;
        }
        try {
            // Groups the five fields of one core. Because equals and hashCode cover all five
            // fields, the HashSet below keeps one key per distinct core type.
            class CpuCoreKey {
                String implementer;
                String architecture;
                String variant;
                String part;
                String revision;

                @Override
                public boolean equals(Object o) {
                    CpuCoreKey other = (CpuCoreKey) o;
                    return TextUtils.equals(implementer, other.implementer)
                            && TextUtils.equals(architecture, other.architecture)
                            && TextUtils.equals(variant, other.variant)
                            && TextUtils.equals(part, other.part)
                            && TextUtils.equals(revision, other.revision);
                }

                @Override
                public int hashCode() {
                    return (implementer + architecture + variant + part + revision).hashCode();
                }
            }

            // Each list holds every matching cpuinfo line for one field, in file order, so on a
            // per-core listing index i refers to core i.
            List<List<String>> lists = Arrays.asList(
                    StreamUtils.findLines(CPU_INFO_PATH, "CPU implementer"),
                    StreamUtils.findLines(CPU_INFO_PATH, "CPU architecture"),
                    StreamUtils.findLines(CPU_INFO_PATH, "CPU variant"),
                    StreamUtils.findLines(CPU_INFO_PATH, "CPU part"),
                    StreamUtils.findLines(CPU_INFO_PATH, "CPU revision"));

            List<List<String>> strings = new ArrayList<>();
            for (List<String> list : lists) {
                List<String> stringArrayList = new ArrayList<>();
                for (String s : list) {
                    if (!TextUtils.isEmpty(s)) {
                        // Keeps the text after the colon in hex-normalized form, so "CPU part :
                        // 0xd05" gives "d05". A blank or colon-less line adds "", which keeps
                        // positions aligned across the five lists.
                        String[] split = s.split(":");
                        if (split.length > 1) {
                            stringArrayList.add(normalizeHex(split[1]));
                        } else {
                            stringArrayList.add("");
                        }
                    } else {
                        stringArrayList.add("");
                    }
                }
                strings.add(stringArrayList);
            }

            // The per-core path pairs values by index, which only lines up when all five lists
            // have the same length.
            boolean allEqSize = true;
            for (int i = 1; i < strings.size(); i++) {
                if (strings.get(i).size() != strings.get(i - 1).size()) {
                    allEqSize = false;
                    break;
                }
            }
            List<String> implementerList = strings.get(0);
            List<String> architectureList = strings.get(1);
            List<String> variantList = strings.get(2);
            List<String> partList = strings.get(3);
            List<String> revisionList = strings.get(4);

            // Per-core path. It runs when all lists have equal length and their size is above 1.
            // With zero entries the path below throws and falls back to the core count.
            if (allEqSize && implementerList.size() > 1) {

                List<CpuCoreKey> cpuCoreKeyList = new ArrayList<>();
                for (int i = 0; i < partList.size(); i++) {
                    CpuCoreKey cpuCoreKey = new CpuCoreKey();
                    cpuCoreKey.architecture = architectureList.get(i);
                    cpuCoreKey.implementer = implementerList.get(i);
                    cpuCoreKey.part = partList.get(i);
                    cpuCoreKey.variant = variantList.get(i);
                    cpuCoreKey.revision = revisionList.get(i);
                    cpuCoreKeyList.add(cpuCoreKey);
                }
                Set<CpuCoreKey> set = new HashSet<>(cpuCoreKeyList);
                List<CpuCoreKey> cpuCoreKeys = new ArrayList<>(set);
                // Sorts distinct cores by part text in descending order, compared as strings
                // rather than numbers. Keys with equal parts keep the HashSet's unspecified order.
                Collections.sort(cpuCoreKeys, new Comparator<CpuCoreKey>() {
                    @Override
                    public int compare(CpuCoreKey o1, CpuCoreKey o2) {
                        return o2.part.compareTo(o1.part);
                    }
                });

                // Joins variant, part and revision with "&" in sorted order. Example: four cores
                // of part d0a and variant 1 plus four of part d05 and variant 2, all with revision
                // 0, implementer 41 and architecture 8, give "8.41.d0a&d05.1&2.0&0.8".
                String variant = "";
                String part = "";
                String revision = "";
                for (int i = 0; i < cpuCoreKeys.size(); i++) {
                    if (i == 0) {
                        variant = cpuCoreKeys.get(i).variant;
                        part = cpuCoreKeys.get(i).part;
                        revision = cpuCoreKeys.get(i).revision;
                    } else {
                        variant = variant + "&" + cpuCoreKeys.get(i).variant;
                        part = part + "&" + cpuCoreKeys.get(i).part;
                        revision = revision + "&" + cpuCoreKeys.get(i).revision;
                    }
                }
                if (cpuCoreKeys.size() > 0) {
                    // Implementer and architecture come from the first sorted key only.
                    String architecture = cpuCoreKeys.get(0).architecture;
                    String implementer = cpuCoreKeys.get(0).implementer;
                    cachedCpuInfo = String.format("%d.%s.%s.%s.%s.%s",
                            coreCount, implementer, part, variant, revision, architecture);
                }
            } else {
                String implementer = implementerList.get(0);
                String architecture = architectureList.get(0);

                // Here a single line can hold two values joined by "&". The whole value was
                // normalized earlier, so "0xd05 & 0xd0a" arrives as "d05 & 0xd0a": the first piece
                // only needs trimming, while the second still needs normalizeHex. Only the first
                // two pieces are used.
                if (partList.get(0).contains("&")) {
                    String[] partStrings = partList.get(0).split("&");
                    {
                        String partStringFirst = partStrings[0].trim();
                        String partStringSecond = normalizeHex(partStrings[1]);

                        String variantString1;
                        String variantString2;
                        String[] variantStrings = variantList.get(0).split("&");
                        // A variant or revision with only one value is used for both halves.
                        if (variantStrings.length > 1) {
                            variantString1 = variantStrings[0].trim();
                            variantString2 = normalizeHex(variantStrings[1]);
                        } else {
                            variantString1 = variantStrings[0].trim();
                            variantString2 = variantString1;
                        }
                        String revisionString1;
                        String revisionString2;
                        String[] revisionStrings = revisionList.get(0).split("&");
                        if (revisionStrings.length > 1) {
                            revisionString1 = revisionStrings[0].trim();
                            revisionString2 = normalizeHex(revisionStrings[1]);
                        } else {
                            revisionString1 = revisionStrings[0].trim();
                            revisionString2 = revisionString1;
                        }

                        // Puts the larger part text first, as the per-core sort does, and swaps
                        // variant and revision with it so each column stays paired with its part.
                        // For example, "d05" and "d0a" give "d0a&d05".
                        if (partStringFirst.compareTo(partStringSecond) > 0) {
                            cachedCpuInfo = String.format("%d.%s.%s.%s.%s.%s",
                                    coreCount,
                                    implementer,
                                    partStringFirst + "&" + partStringSecond,
                                    variantString1 + "&" + variantString2,
                                    revisionString1 + "&" + revisionString2,
                                    architecture);
                        } else {
                            cachedCpuInfo = String.format("%d.%s.%s.%s.%s.%s",
                                    coreCount,
                                    implementer,
                                    partStringSecond + "&" + partStringFirst,
                                    variantString2 + "&" + variantString1,
                                    revisionString2 + "&" + revisionString1,
                                    architecture);
                        }
                    }
                } else {
                    String part = partList.get(0).trim();
                    String variant = variantList.get(0).trim();
                    String revision = revisionList.get(0).trim();
                    cachedCpuInfo = String.format("%d.%s.%s.%s.%s.%s",
                            coreCount,
                            implementer,
                            part,
                            variant,
                            revision,
                            architecture);
                }
            }

        } catch (Throwable e) {
            // Any failure leaves only the core count. That value is cached too, so parsing is not
            // retried while the static field holds it.
            cachedCpuInfo = "" + coreCount;
            LogUtils.warn(TAG, e);
        }
        return cachedCpuInfo;
    }

    /**
     * 解析BogoMIPS数值.
     *
     * @return 0当无法获取的时候, 否则为该值的整数部分.
     */
    private static int parseBogoMips() {
        int bogoMIPS = 0;
        String info = StreamUtils.findLine(CPU_INFO_PATH, "BogoMIPS");
        if (!TextUtils.isEmpty(info)) {
            int colon = info.indexOf(':');
            if (colon >= 0) {
                // Keeps the integer part of the value after the colon, so "BogoMIPS : 38.40" gives
                // 38. A missing line or colon gives 0.
                bogoMIPS = (int) Float.parseFloat(info.substring(colon + 1).trim());
            }
        }
        return bogoMIPS;
    }

    /**
     * 尝试获取CPU频率最大值.
     *
     * @return 0 - 无法检测到
     */
    private static int getMaxFreqFromSysfs() {
        // Folds the per-core maxima, starting from 0, into the largest value. A null list from
        // applyToCpuFreqs yields 0.
        return applyToCpuFreqs(new Function<List<Pair<String, Integer>>, Integer>() {
            @Override
            public Integer apply(List<Pair<String, Integer>> pairs) {
                if (pairs == null) {
                    return 0;
                }

                return CollectionUtils.reduce(pairs, 0, new
                        BiFunction<Pair<String, Integer>, Integer, Integer>() {

                            @Override
                            public Integer apply(Pair<String, Integer> input1, Integer input2) {
                                return Math.max(input1.second, input2);
                            }
                        });
            }
        });
    }

    /**
     * 获取CPU最大频率, 无法从sysfs读取时使用BogoMIPS.
     */
    public static long getMaxFrequency() {
        // The sysfs value is in kHz, so dividing by 1000 gives MHz: 2841600 becomes 2841. When no
        // core could be read, the BogoMIPS integer is returned instead.
        int freq = getMaxFreqFromSysfs();
        if (freq == 0) {
            return parseBogoMips();
        }
        // 除以1000
        return freq / 1000;
    }

    public static int getCoreCount() {
        // Starts at 1, so if listFiles returns null the length read throws, the exception is
        // swallowed and 1 is returned. A directory with no cpuN entries gives 0.
        int corePattern = 1;
        try {
            File[] files = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter());
            corePattern = files.length;
        } catch (Exception e) {
        }
        return corePattern;
    }

    private static String getProcessorName() {
        String name;
        // Models starting with SM-N910 read "model name" directly. Other models read "Processor"
        // and fall back to "model name" when that value mentions neither ARM nor aarch64.
        if (Build.MODEL.startsWith("SM-N910")) {
            name = getCpuInfoValue("model name");
        } else {
            name = getCpuInfoValue("Processor");
            if (TextUtils.isEmpty(name) || (!name.contains("ARM") && !name.contains("aarch64"))) {
                name = getCpuInfoValue("model name");
            }
        }
        return name;
    }

    public static String getCpuModel() {
        if (DeviceId.isX86()) {
            return "Intel x86";
        }
        String cpuModel = extractArmVersion(getProcessorName());
        return cpuModel;
    }

    /**
     * Collects (cpuN path, max frequency) pairs and hands them to function. The function gets null
     * when the directory is absent or has no cpuN entries. Cores whose file is missing or cannot
     * be parsed are skipped, so the list can be empty.
     */
    private static <T> T applyToCpuFreqs(Function<List<Pair<String, Integer>>, T> function) {
        File path = new File("/sys/devices/system/cpu");
        if (!path.exists()) {
            return function.apply(null);
        }
        List<Pair<String, Integer>> freqs = null;
        File[] cpuFiles = path.listFiles(new CpuDirFilter());
        if (cpuFiles != null && cpuFiles.length >= 1) {
            freqs = new ArrayList<>();
        } else {
            return function.apply(null);
        }

        for (File cpuFile : cpuFiles) {
            String coreFreqPath = cpuFile.getAbsolutePath() + CpuHelper.maxFreqPath;
            try {
                int freq = Integer.parseInt(StreamUtils.readFirstLine(coreFreqPath));
                freqs.add(new Pair<String, Integer>(cpuFile.getAbsolutePath(), freq));
            } catch (Throwable ex) {

            }
        }
        return function.apply(freqs);
    }

    static class CpuDirFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Names of "cpu" followed by one or more digits match, e.g. cpu0 or cpu10.
            return Pattern.matches("cpu[0-9]+", pathname.getName());
        }
    }

    private static String getCpuInfoValue(String keyword) {
        String info;
        String cpuType = "";
        info = StreamUtils.findLine(CPU_INFO_PATH, keyword);
        if (!TextUtils.isEmpty(info)) {
            // The value is the text after the first colon, trimmed; it is "" when no line contains
            // the keyword.
            cpuType = info.split(":")[1].trim();
        }
        return cpuType;
    }

    private static String getBoardPlatform() {
        String platform;
        // Samsung devices with an empty Hardware field try ro.chipname before ro.board.platform.
        if ("samsung".equalsIgnoreCase(Build.BRAND)
                // 三星的Hardware值为空时，改用ro.chipname二次获取平台
                && TextUtils.isEmpty(getCpuInfoValue("Hardware"))) {
            platform = StreamUtils.findLine("/system/build.prop", "ro.chipname");
            if (TextUtils.isEmpty(platform)) {
                platform = StreamUtils.findLine("/system/build.prop", "ro.board.platform");
            }
        } else {
            platform = StreamUtils.findLine("/system/build.prop", "ro.board.platform");
        }

        if (!TextUtils.isEmpty(platform)) {
            // A build.prop line like "ro.board.platform=msm8998" yields "msm8998". A line without
            // a value becomes null, so the system property below is used.
            String[] split = platform.split("=");
            if (split.length > 1) {
                platform = split[1].trim();
            } else {
                platform = null;
            }
        }
        if (TextUtils.isEmpty(platform)) {
            // The final fallback reads the live system property, defaulting to "".
            platform = SystemProperties.get("ro.board.platform", "");
        }
        return platform;
    }
}
