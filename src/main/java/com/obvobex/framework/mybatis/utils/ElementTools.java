package com.obvobex.framework.mybatis.utils;

import org.mybatis.generator.api.IntrospectedColumn;
import org.mybatis.generator.api.IntrospectedTable;

/**
 * Questions the plugins ask about an introspected table.
 */
public class ElementTools {

    /**
     * True when the database metadata reports the table type VIEW, ignoring case.
     */
    public static boolean isViewTable(IntrospectedTable introspectedTable) {
        return "VIEW".equalsIgnoreCase(introspectedTable.getTableType());
    }

    /**
     * True when any column, primary key and base columns included, is a BLOB column. Such a table
     * gets the WithBLOBs mapper methods.
     */
    public static boolean hasBLOBColumns(IntrospectedTable introspectedTable) {
        for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
            if (column.isBLOBColumn()) {
                return true;
            }
        }
        return false;
    }
}
