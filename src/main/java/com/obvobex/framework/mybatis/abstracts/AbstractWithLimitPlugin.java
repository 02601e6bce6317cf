/*
 * Adds paging to the code MyBatis Generator writes from this adapter's subclasses. When an example
 * class is built, the plugin gives it rows and offset fields with getters and a usePage method.
 * Both select-by-example statements then get an XML fragment that reads those two properties from
 * the example passed to the query. Paging therefore works only if usePage has been called on that
 * example before the select runs.
 */
package com.obvobex.framework.mybatis.abstracts;

import java.util.List;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.api.dom.xml.Attribute;
import org.mybatis.generator.api.dom.xml.TextElement;
import org.mybatis.generator.api.dom.xml.XmlElement;

/**
 * Gives every generated example a page (rows and offset, set by usePage) and appends a matching
 * limit to the select statements that read it.
 */
public abstract class AbstractWithLimitPlugin extends PluginAdapter {

    /**
     * Returning true keeps the plugin active for every table.
     */
    @Override
    public boolean validate(List<String> warnings) {
        // No property is required.
        return true;
    }

    @Override
    public boolean modelExampleClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        FullyQualifiedJavaType integerType = new FullyQualifiedJavaType("java.lang.Integer");
        // One pass per property, so each one gets a field and a getter and nothing else; this
        // method adds no setter.
        for (String name : new String[] {"rows", "offset"}) {
            Field field = new Field(name, integerType);
            field.setVisibility(JavaVisibility.PROTECTED);
            topLevelClass.addField(field);

            // Capitalises the first letter, so "rows" becomes getRows and "offset" becomes
            // getOffset, the properties the if tests read.
            Method getter = new Method("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
            getter.setVisibility(JavaVisibility.PUBLIC);
            getter.setReturnType(integerType);
            getter.addBodyLine("return " + name + ";");
            topLevelClass.addMethod(getter);
        }

        // Pages are counted from 1: usePage(3, 10) reads rows 21 to 30.
        Method usePage = new Method("usePage");
        usePage.setVisibility(JavaVisibility.PUBLIC);
        usePage.addParameter(new Parameter(FullyQualifiedJavaType.getIntInstance(), "page"));
        usePage.addParameter(new Parameter(FullyQualifiedJavaType.getIntInstance(), "pageSize"));
        // A worked case is usePage(2, 2), which gives offset (2 - 1) * 2 = 2 and rows 2. A page of
        // 0 gives a negative offset.
        usePage.addBodyLine("this.offset = (page - 1) * pageSize;");
        usePage.addBodyLine("this.rows = pageSize;");
        topLevelClass.addMethod(usePage);
        // Returning the adapter's result keeps the example class in the output.
        return super.modelExampleClassGenerated(topLevelClass, introspectedTable);
    }

    @Override
    public boolean sqlMapSelectByExampleWithoutBLOBsElementGenerated(XmlElement element, IntrospectedTable introspectedTable) {
        // The limit is appended last, so it comes after the where and order by parts already in
        // the statement.
        generateLimitElement(element);
        return super.sqlMapSelectByExampleWithoutBLOBsElementGenerated(element, introspectedTable);
    }

    @Override
    public boolean sqlMapSelectByExampleWithBLOBsElementGenerated(XmlElement element, IntrospectedTable introspectedTable) {
        // This is the same fragment as the statement without BLOBs, so both selects page alike.
        generateLimitElement(element);
        return super.sqlMapSelectByExampleWithBLOBsElementGenerated(element, introspectedTable);
    }

    /**
     * Appends "limit #{rows} offset #{offset}" to the statement: the limit only when rows is set,
     * the offset only when offset is set as well.
     */
    protected void generateLimitElement(XmlElement element) {
        XmlElement offsetElement = new XmlElement("if");
        offsetElement.addAttribute(new Attribute("test", "offset != null"));
        offsetElement.addElement(new TextElement("offset #{offset}"));

        XmlElement limitElement = new XmlElement("if");
        limitElement.addAttribute(new Attribute("test", "rows != null"));
        limitElement.addElement(new TextElement("limit #{rows}"));
        // The offset test is nested inside the rows test, so an offset without rows adds no SQL at
        // all.
        limitElement.addElement(offsetElement);
        element.addElement(limitElement);
    }
}
