/*
 * Adds a selectPrimaryKeyByExample query for MyBatis3 targets whose table has a primary key.
 * clientGenerated declares the abstract method on the mapper interface, and
 * sqlMapDocumentGenerated adds the matching select element to the XML map. Both hooks apply the
 * same runtime and key checks, so the Java method and its statement are emitted together or not at
 * all. Each hook ends by returning the inherited hook's result.
 */
package com.obvobex.framework.mybatis;

import com.obvobex.framework.mybatis.abstracts.AbstractWithLimitPlugin;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.xml.Attribute;
import org.mybatis.generator.api.dom.xml.Document;
import org.mybatis.generator.api.dom.xml.TextElement;
import org.mybatis.generator.api.dom.xml.XmlElement;

public class TapeMybatisGeneratorPlugin extends AbstractWithLimitPlugin {

    @Override
    public boolean clientGenerated(Interface interfaze, IntrospectedTable introspectedTable) {
        if(IntrospectedTable.TargetRuntime.MYBATIS3.equals(introspectedTable.getTargetRuntime())){
            // Tables without a primary key get neither the method nor the statement, which keeps
            // interface and XML in step with sqlMapDocumentGenerated.
            if(introspectedTable.getPrimaryKeyColumns().size() > 0){
                // Only the first key column is used, so for a composite key the method returns the
                // values of that one column.
                FullyQualifiedJavaType primaryType = introspectedTable.getPrimaryKeyColumns().get(0).getFullyQualifiedJavaType();
                FullyQualifiedJavaType listPrimaryType = FullyQualifiedJavaType.getNewListInstance();
                listPrimaryType.addTypeArgument(primaryType);
                FullyQualifiedJavaType example = new FullyQualifiedJavaType(introspectedTable.getExampleType());
                // The name must equal the select id added in sqlMapDocumentGenerated, because
                // MyBatis binds a mapper method to the statement with the same id.
                Method method = new Method("selectPrimaryKeyByExample");
                method.setAbstract(true);
                method.setVisibility(JavaVisibility.PUBLIC);
                method.setReturnType(listPrimaryType);
                method.addParameter(new Parameter(example, "example"));
                interfaze.addMethod(method);
            }
        }
        // Returning the inherited result keeps its decision on whether the interface is generated.
        return super.clientGenerated(interfaze, introspectedTable);
    }

    @Override
    public boolean sqlMapDocumentGenerated(Document document, IntrospectedTable introspectedTable) {
        if(IntrospectedTable.TargetRuntime.MYBATIS3.equals(introspectedTable.getTargetRuntime())){
            if(introspectedTable.getPrimaryKeyColumns().size() > 0){
                String primaryKeyColumn = introspectedTable.getPrimaryKeyColumns().get(0).getActualColumnName();
                // The Java type of the first key column becomes the resultType, so each returned
                // row maps to a single value of the list declared on the interface method.
                String primaryKeyType = introspectedTable.getPrimaryKeyColumns().get(0).getFullyQualifiedJavaType().getFullyQualifiedName();
                String exampleType = introspectedTable.getExampleType();

                XmlElement selectPrimaryKeyByExample = new XmlElement("select");
                selectPrimaryKeyByExample.addAttribute(new Attribute("id", "selectPrimaryKeyByExample"));
                selectPrimaryKeyByExample.addAttribute(new Attribute("parameterType", exampleType));
                selectPrimaryKeyByExample.addAttribute(new Attribute("resultType", primaryKeyType));
                // The dynamic tags read the example's distinct and orderByClause properties, and
                // the shared Example_Where_Clause is included only when an example is passed;
                // ${orderByClause} is inserted as text, not bound as a parameter.
                String selectPrimaryKeyByExampleSql = "select\n" +
                        "    <if test=\"distinct\">\n" +
                        "      distinct\n" +
                        "    </if>\n" +
                        "    "+primaryKeyColumn+" from "+introspectedTable.getFullyQualifiedTableNameAtRuntime()+"\n" +
                        "    <if test=\"_parameter != null\"> \n" +
                        "     <include refid=\"Example_Where_Clause\"/>\n" +
                        "    </if>\n" +
                        "    <if test=\"orderByClause != null\">\n" +
                        "      order by ${orderByClause}\n" +
                        "    </if>";
                selectPrimaryKeyByExample.addElement(new TextElement(selectPrimaryKeyByExampleSql));
                // Called after the SQL text is added, so whatever the inherited helper appends
                // follows the order by part.
                generateLimitElement(selectPrimaryKeyByExample);
                document.getRootElement().addElement(selectPrimaryKeyByExample);
            }
        }
        return super.sqlMapDocumentGenerated(document, introspectedTable);
    }
}
