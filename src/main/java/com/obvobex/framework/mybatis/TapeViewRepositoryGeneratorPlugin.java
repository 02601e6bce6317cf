/*
 * Generates, for each view table, a query repository interface and a Spring implementation class
 * that wraps the table's MyBatis mapper, and hands both to MyBatis Generator as extra Java files.
 * setContext and setProperties both resolve settings from plugin properties, then context
 * properties, then the field defaults. Table properties can override the slow-query threshold and
 * log level. contextGenerateAdditionalJavaFiles builds the interface first, then the
 * implementation, whose generated methods call the mapper, time each query and log slow ones. The
 * formatter created in setContext must exist before any file is built or written to disk.
 */
package com.obvobex.framework.mybatis;

import com.obvobex.framework.mybatis.utils.ElementTools;
import com.obvobex.framework.mybatis.utils.UtilTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.mybatis.generator.api.GeneratedJavaFile;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.JavaFormatter;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.DefaultJavaFormatter;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.config.Context;
import org.mybatis.generator.config.TableConfiguration;
import org.mybatis.generator.internal.util.StringUtility;

public class TapeViewRepositoryGeneratorPlugin extends PluginAdapter {

    /**
     * Threshold in milliseconds, kept as text because it is pasted verbatim into the generated
     * comparison `useTime > 300`. A table property of the same name overrides it per table.
     */
    private String slowQueryLoggerTime = "300";
    /**
     * Name of the Logger method called for slow queries. It is checked against a fixed list per
     * table before being pasted into generated code.
     */
    private String slowQueryLoggerLevel = "error";
    private String modelPackage = "com.obvobex.platform.application.database.model";
    private String mapperPackage = "com.obvobex.platform.application.database.mapper";
    /**
     * Package of the generated interface. The implementation imports and implements the interface
     * from here, so both must agree.
     */
    private String facadeViewRepositoryPackage = "com.obvobex.platform.application.facade.repoview";
    private String domainViewRepositoryPackage = "com.obvobex.platform.application.domain.repoview";
    /**
     * Suffix in both generated type names. The default turns domain object User into
     * IUserRepository and UserRepositoryImpl.
     */
    private String domainViewRepositoryType = "Repository";
    /**
     * Root folder for generated files, and the base for the direct disk writes.
     */
    private String targetProject = "src/main/java";
    /**
     * Shared by every GeneratedJavaFile and by the disk writes. It stays null until setContext
     * runs.
     */
    private JavaFormatter javaFormatter;

    @Override
    public boolean validate(List<String> warnings) {
        // Always accepts, so the plugin runs with no required property; every setting has a
        // default.
        return true;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // The formatter needs the context, so it can only be built here rather than at field
        // initialisation.
        javaFormatter = new DefaultJavaFormatter();
        javaFormatter.setContext(context);
        // The host sets the plugin's properties only after the context, so setProperties
        // resolves the configuration again.
        resolveConfiguration();
    }

    @Override
    public void setProperties(Properties properties) {
        super.setProperties(properties);
        // Resolving again lets plugin properties arriving after setContext override what the
        // context alone supplied.
        resolveConfiguration();
    }

    /**
     * 解析配置属性
     */
    private void resolveConfiguration() {
        // Each call passes the current field value as the fallback. A second resolution therefore
        // keeps values found earlier unless a source now supplies a new one.
        this.targetProject = stringConfig("targetProject", this.targetProject);
        this.slowQueryLoggerTime = stringConfig("slowQueryLoggerTime", this.slowQueryLoggerTime);
        this.slowQueryLoggerLevel = stringConfig("slowQueryLoggerLevel", this.slowQueryLoggerLevel);
        this.facadeViewRepositoryPackage = stringConfig("facadeViewRepositoryPackage", this.facadeViewRepositoryPackage);
        this.domainViewRepositoryPackage = stringConfig("domainViewRepositoryPackage", this.domainViewRepositoryPackage);
        this.domainViewRepositoryType = stringConfig("domainViewRepositoryType", this.domainViewRepositoryType);
        this.mapperPackage = stringConfig("mapperPackage", this.mapperPackage);
        this.modelPackage = stringConfig("modelPackage", this.modelPackage);
    }

    /**
     * Precedence is plugin property, then context property, then defValue, and a blank value
     * counts as missing. For example, with no plugin property and a context property
     * targetProject=gen, the result is gen.
     */
    private String stringConfig(String key, String defValue) {
        String optionPropertyVal = properties.getProperty(key);
        if (!StringUtility.stringHasValue(optionPropertyVal)) {
            // setProperties may run before any context is set, so the context lookup is skipped
            // while context is null.
            if (context != null) {
                String property = context.getProperty(key);
                if (!StringUtility.stringHasValue(property)) {
                    return defValue;
                } else {
                    return property;
                }
            } else {
                return defValue;
            }
        } else {
            return optionPropertyVal;
        }
    }

    /**
     * The result becomes a method name in generated code (LOGGER.warn(...)), so anything outside
     * the four allowed names, such as trace, falls back to error.
     */
    private String getSlowQueryLoggerLevel(IntrospectedTable introspectedTable) {
        String level = getTableProperty(introspectedTable, "slowQueryLoggerLevel", slowQueryLoggerLevel);
        String[] array = {"error", "warn", "debug", "info"};
        if (!UtilTools.inArray(array, level)) {
            return "error";
        } else {
            return level;
        }
    }

    /**
     * No numeric check is made here; the text lands directly in generated Java source.
     */
    private String getSlowQueryLoggerTime(IntrospectedTable introspectedTable) {
        return getTableProperty(introspectedTable, "slowQueryLoggerTime", slowQueryLoggerTime);
    }

    /**
     * Returns the trimmed table-level property, or defaultValue when it is blank or when reading
     * the table configuration throws.
     */
    private String getTableProperty(IntrospectedTable introspectedTable, String propName, String defaultValue) {
        try {
            TableConfiguration tableConfig = introspectedTable.getTableConfiguration();
            String value = tableConfig.getProperty(propName);
            if (!StringUtility.stringHasValue(value)) {
                return defaultValue;
            }
            return value.trim();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        List<GeneratedJavaFile> generatedJavaFiles = new ArrayList<>();
        if (!ElementTools.isViewTable(introspectedTable)) {
            return generatedJavaFiles;
        }
        String domainObjectName = introspectedTable.getFullyQualifiedTable().getDomainObjectName();
        String exampleClassName = domainObjectName + "Example";
        String mapperClassName = domainObjectName + "Mapper";
        String repoInterfaceName = "I" + domainObjectName + domainViewRepositoryType;
        String repoImplName = domainObjectName + domainViewRepositoryType + "Impl";
        // Decides whether the generated getList contains a selectByExampleWithBLOBs branch at all.
        boolean hasBLOBColumns = ElementTools.hasBLOBColumns(introspectedTable);
        Interface repoInterface = generateRepoViewInterface(repoInterfaceName, domainObjectName, exampleClassName);
        GeneratedJavaFile interfaceFile = new GeneratedJavaFile(repoInterface, targetProject, "UTF-8", javaFormatter);
        generatedJavaFiles.add(interfaceFile);
        TopLevelClass repoImpl = generateRepoViewImpl(introspectedTable, repoImplName, repoInterfaceName,
                domainObjectName, exampleClassName, mapperClassName, hasBLOBColumns);
        GeneratedJavaFile implFile = new GeneratedJavaFile(repoImpl, targetProject, "UTF-8", javaFormatter);
        generatedJavaFiles.add(implFile);

        // MyBatis Generator writes the returned files by its own overwrite rule, but refuses a
        // targetProject folder that does not exist. Only then does this run write both files
        // straight under targetProject too. The disk packages must stay the same as the ones used
        // to build the types in generateRepoViewInterface and generateRepoViewImpl, or the path
        // and the declared package will differ.
        if (!new File(targetProject).isDirectory()) {
            // Uses the same two package fields that generateRepoViewInterface and
            // generateRepoViewImpl used to name the types.
            generateJavaFileToDisk(repoInterface, facadeViewRepositoryPackage);
            generateJavaFileToDisk(repoImpl, domainViewRepositoryPackage);
        }
        return generatedJavaFiles;
    }

    /**
     * Declares four abstract methods, each taking the example and throwing Throwable. Return and
     * parameter types use short names, so the imports added above must cover the model, example
     * and List types.
     */
    private Interface generateRepoViewInterface(String interfaceName, String modelClassName, String exampleClassName) {
        Interface repoInterface = new Interface(facadeViewRepositoryPackage + "." + interfaceName);
        repoInterface.setVisibility(JavaVisibility.PUBLIC);
        repoInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));
        repoInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));
        repoInterface.addImportedType(new FullyQualifiedJavaType("java.util.List"));

        // findOne method
        Method findOneMethod = new Method("findOne");
        findOneMethod.setVisibility(JavaVisibility.PUBLIC);
        findOneMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findOneMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        findOneMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findOneMethod.setAbstract(true);
        repoInterface.addMethod(findOneMethod);

        // getList method
        Method getListMethod = new Method("getList");
        getListMethod.setVisibility(JavaVisibility.PUBLIC);
        // The generic type is written as plain text; java.util.List resolves through the import
        // added above.
        getListMethod.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        getListMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        getListMethod.addException(new FullyQualifiedJavaType("Throwable"));
        getListMethod.setAbstract(true);
        repoInterface.addMethod(getListMethod);

        // count method
        Method countMethod = new Method("count");
        countMethod.setVisibility(JavaVisibility.PUBLIC);
        countMethod.setReturnType(new FullyQualifiedJavaType("long"));
        countMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        countMethod.addException(new FullyQualifiedJavaType("Throwable"));
        countMethod.setAbstract(true);
        repoInterface.addMethod(countMethod);

        // countWithPage method
        Method countWithPageMethod = new Method("countWithPage");
        countWithPageMethod.setVisibility(JavaVisibility.PUBLIC);
        countWithPageMethod.setReturnType(new FullyQualifiedJavaType("long"));
        countWithPageMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        countWithPageMethod.addException(new FullyQualifiedJavaType("Throwable"));
        countWithPageMethod.setAbstract(true);
        repoInterface.addMethod(countWithPageMethod);
        return repoInterface;
    }

    /**
     * Assembles the implementation: annotations, imports, superinterface, a static logger, an
     * injected mapper field, then the four method bodies. Every body refers to the mapper by
     * mapperFieldName, so field and bodies must use the same name.
     */
    private TopLevelClass generateRepoViewImpl(IntrospectedTable introspectedTable, String implClassName,
                                               String interfaceName, String modelClassName,
                                               String exampleClassName, String mapperClassName,
                                               boolean hasBLOBColumns) {
        // The introspected table name only appears inside generated slow-query log messages.
        String tableName = introspectedTable.getFullyQualifiedTable().getIntrospectedTableName();
        TopLevelClass implClass = new TopLevelClass(domainViewRepositoryPackage + "." + implClassName);
        implClass.setVisibility(JavaVisibility.PUBLIC);
        // Adds Spring's @Repository and an IDE suppression, both as raw annotation text that
        // relies on imports from addImportPackages.
        implClass.addAnnotation("@SuppressWarnings(\"DuplicatedCode\")");
        implClass.addAnnotation("@Repository");
        addImportPackages(implClass, modelClassName, exampleClassName, mapperClassName, interfaceName);

        // Implements interface
        FullyQualifiedJavaType superInterface = new FullyQualifiedJavaType(facadeViewRepositoryPackage + "." + interfaceName);
        implClass.addSuperInterface(superInterface);

        // Add LOGGER field
        Field loggerField = new Field("LOGGER", new FullyQualifiedJavaType("Logger"));
        loggerField.setVisibility(JavaVisibility.PRIVATE);
        loggerField.setStatic(true);
        loggerField.setFinal(true);
        // Initialised with the implementation's own class, so log output is attributed to it.
        loggerField.setInitializationString("LoggerFactory.getLogger(" + implClassName + ".class)");
        implClass.addField(loggerField);

        // Add mapper field
        String mapperFieldName = lowerFirst(mapperClassName);
        Field mapperField = new Field(mapperFieldName, new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));
        mapperField.setVisibility(JavaVisibility.PRIVATE);
        // The field is left without an initializer; the generated code expects @Resource injection
        // to fill it.
        mapperField.addAnnotation("@Resource");
        implClass.addField(mapperField);

        // findOne method
        generateFindOneMethod(implClass, tableName, modelClassName, exampleClassName);

        // getList method
        generateGetListMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName, hasBLOBColumns);

        // count method
        generateCountMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);

        // countWithPage method
        generateCountWithPageMethod(implClass, tableName, exampleClassName);

        return implClass;
    }

    /**
     * Imports every short name used in the generated class: Date for timing, List for results, and
     * the slf4j, Spring and javax annotation types. Removing one leaves generated code that does
     * not compile.
     */
    private void addImportPackages(TopLevelClass implClass, String modelClassName, String exampleClassName,
                                   String mapperClassName, String interfaceName) {
        implClass.addImportedType(new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));
        implClass.addImportedType(new FullyQualifiedJavaType(facadeViewRepositoryPackage + "." + interfaceName));
        implClass.addImportedType(new FullyQualifiedJavaType("org.springframework.stereotype.Repository"));
        implClass.addImportedType(new FullyQualifiedJavaType("javax.annotation.Resource"));
        implClass.addImportedType(new FullyQualifiedJavaType("org.slf4j.Logger"));
        implClass.addImportedType(new FullyQualifiedJavaType("org.slf4j.LoggerFactory"));
        implClass.addImportedType(new FullyQualifiedJavaType("java.util.Date"));
        implClass.addImportedType(new FullyQualifiedJavaType("java.util.List"));
    }

    /**
     * The generated body clones the example before usePage(1, 1), so the caller's example keeps
     * its own paging. Delegating to getList also gives findOne the slow-query logging, and an
     * empty or null list yields null.
     */
    private void generateFindOneMethod(TopLevelClass implClass, String tableName, String modelClassName, String exampleClassName) {
        Method method = new Method("findOne");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));
        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("example.usePage(1, 1);");
        method.addBodyLine("List<" + modelClassName + "> dataList = getList(example);");
        method.addBodyLine("if (dataList != null && !dataList.isEmpty()) {");
        method.addBodyLine("return dataList.get(0);");
        method.addBodyLine("}");
        method.addBodyLine("return null;");
        implClass.addMethod(method);
    }

    /**
     * The generated body clones the example, times the mapper call in milliseconds with Date, and
     * logs only when the time is strictly greater than the threshold. With the default 300, a 300
     * ms query is not logged and a 301 ms one is.
     */
    private void generateGetListMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                       String modelClassName, String exampleClassName, String mapperFieldName,
                                       boolean hasBLOBColumns) {
        Method method = new Method("getList");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));
        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("List<" + modelClassName + "> result = null;");
        method.addBodyLine("long startTime = new Date().getTime();");
        // Only views with BLOB columns get the isWithBLOBs branch. Others always call
        // selectByExample, since their mapper is called here only through selectByExample.
        if (hasBLOBColumns) {
            method.addBodyLine("if (example.isWithBLOBs()) {");
            method.addBodyLine("result = " + mapperFieldName + ".selectByExampleWithBLOBs(example);");
            method.addBodyLine("} else {");
            method.addBodyLine("result = " + mapperFieldName + ".selectByExample(example);");
            method.addBodyLine("}");
        } else {
            method.addBodyLine("result = " + mapperFieldName + ".selectByExample(example);");
        }
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("String exampleString = \"\";");
        method.addBodyLine("if (example.getWhereString() != null) {");
        // The doubled backslashes emit \n\t into the generated source, which prints as newline
        // plus tab at runtime. Each clause is added only when the example returns it non-null.
        method.addBodyLine("exampleString += \"\\n\\t|->  where: \" + example.getWhereString();");
        method.addBodyLine("}");
        method.addBodyLine("if (example.getOrderByClause() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  order by: \" + example.getOrderByClause();");
        method.addBodyLine("}");
        method.addBodyLine("if (example.getLimitString() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  limit: \" + example.getLimitString();");
        method.addBodyLine("}");
        // The level is validated and the model and table names are spliced into the generated
        // string literal, producing for example LOGGER.warn("[SQL] select User view list long
        // time" + ...).
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] select " + modelClassName + " view list long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        exampleString +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");
        method.addBodyLine("return result;");
        implClass.addMethod(method);
    }

    /**
     * Mirrors getList's timing and logging around countByExample, but its log omits the limit part
     * because a count has none to report.
     */
    private void generateCountMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                     String modelClassName, String exampleClassName, String mapperFieldName) {
        Method method = new Method("count");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("long"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));
        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("long startTime = new Date().getTime();");
        method.addBodyLine("long count = " + mapperFieldName + ".countByExample(example);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("String exampleString = \"\";");
        method.addBodyLine("if (example.getWhereString() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  where: \" + example.getWhereString();");
        method.addBodyLine("}");
        method.addBodyLine("if (example.getOrderByClause() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  order by: \" + example.getOrderByClause();");
        method.addBodyLine("}");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] select " + modelClassName + " view count long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        exampleString +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");
        method.addBodyLine("return count;");
        implClass.addMethod(method);
    }

    /**
     * The generated body counts only when both rows and offset are set. It then delegates to
     * count, which clones the example and applies slow-query logging. Otherwise it returns 0L
     * without querying.
     */
    private void generateCountWithPageMethod(TopLevelClass implClass, String tableName, String exampleClassName) {
        Method method = new Method("countWithPage");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("long"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));
        method.addBodyLine("// When not paginated, the count query returns 0 to avoid unnecessary queries");
        method.addBodyLine("if (example.getRows() != null && example.getOffset() != null) {");
        method.addBodyLine("return count(example);");
        method.addBodyLine("}");
        method.addBodyLine("return 0L;");
        implClass.addMethod(method);
    }

    /**
     * Maps the package to folders beneath targetProject, for example a.b.repo to
     * targetProject/a/b/repo/IUserRepository.java. It creates missing folders and writes the
     * formatted source as UTF-8, replacing any existing file.
     */
    private void generateJavaFileToDisk(Interface anInterface, String packageName) {
        try {
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(this.targetProject, packagePath);
            if (!targetDir.exists()) {
                // mkdirs reports false when it creates nothing, and that case is turned into an
                // exception here.
                if (!targetDir.mkdirs()) {
                    throw new RuntimeException("Created dir: " + targetDir.getAbsolutePath());
                }
            }
            String className = anInterface.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");
            String content = javaFormatter.getFormattedContent(anInterface);
            Files.write(javaFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
            System.out.println("Created: " + javaFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including folder creation, is rethrown unchecked with the type's short
            // name and the original cause.
            throw new RuntimeException("Create failure: " + anInterface.getType().getShortName(), e);
        }
    }

    /**
     * Same steps as the Interface overload; only the formatter call differs, because that call
     * takes an Interface or a TopLevelClass.
     */
    private void generateJavaFileToDisk(TopLevelClass clazz, String packageName) {
        try {
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(this.targetProject, packagePath);
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    throw new RuntimeException("Created dir: " + targetDir.getAbsolutePath());
                }
            }
            String className = clazz.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");
            String content = javaFormatter.getFormattedContent(clazz);
            Files.write(javaFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
            System.out.println("Created: " + javaFile.getAbsolutePath());
        } catch (Exception e) {
            throw new RuntimeException("Create failure: " + clazz.getType().getShortName(), e);
        }
    }

    /**
     * Null or empty input is returned unchanged. Otherwise only the first character is lowercased,
     * so UserMapper becomes userMapper.
     */
    private String lowerFirst(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }
}
