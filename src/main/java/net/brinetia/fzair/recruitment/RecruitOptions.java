/*
 * Supplies the fixed choice lists for the recruitment form as public static arrays. Every reader
 * shares each array, so writing into an element changes what all readers see.
 */
package net.brinetia.fzair.recruitment;

/**
 * 招聘表单的选项
 */
public class RecruitOptions {
    public static final String[] certTypes = {"身份证", "护照", "港澳台居民居住证", "其他证件"};
    public static final String[] genders = {"男", "女"};
    public static final String[] maritalStatus = {"未婚", "已婚", "离异"};
    public static final String[] candidateTypes = {"应届毕业生", "往届毕业生", "在校生"};
    public static final String[] educationLevels = {"高中", "中专", "大专", "本科", "硕士研究生", "博士研究生"};
    public static final String[] diplomaTypes = {"全日制统招", "成人教育", "自学考试", "网络教育", "其它"};
    public static final String[] englishLevels = {"大学英语四级", "大学英语六级", "专业英语四级", "专业英语八级", "其它", "无"};
    public static final String[] crewPositions = {"乘务员", "乘务长", "主任乘务长", "安全员", "无"};
    public static final String[] employmentStates = {"在职", "离职", "应届未就业"};
}
