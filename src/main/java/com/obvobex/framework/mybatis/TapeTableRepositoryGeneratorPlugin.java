/*
 * Generates, for each non-view table that MyBatis Generator introspects, a repository interface
 * and a Spring implementation class that wrap the table's generated mapper and example classes.
 * Settings are taken from plugin properties, then context properties, then built-in defaults, and
 * four of them can be overridden per table through table configuration properties.
 * contextGenerateAdditionalJavaFiles builds the interface with generateRepositoryInterface and the
 * class with generateRepositoryImpl, which calls one helper per repository method. Each helper
 * emits body lines as plain text, so mapper method names, model getters and setters and example
 * methods used there are only checked when the generated code compiles. The generated code treats
 * guid, isDelete, isHidden, deleteToken, dataVersion, createTime and updateTime as managed
 * columns: isDelete 1 marks a deleted row, isHidden 1 with isDelete 0 a trashed row, and both at 0
 * a valid row.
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
import org.mybatis.generator.api.IntrospectedColumn;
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

/**
 * Every setting lives in a string field that resolveConfiguration fills in, and the generate
 * helpers read these fields while building each table's files. Only changeLogEnable,
 * optimisticLockEnable, slowQueryLoggerTime and slowQueryLoggerLevel can be replaced by a table's
 * own configuration property; all other settings apply unchanged to every table this instance
 * handles.
 */
public class TapeTableRepositoryGeneratorPlugin extends PluginAdapter {

    /**
     * Threshold in milliseconds, pasted into every generated slow-query check as the right-hand
     * side of useTime > ...; useTime is the difference of two Date.getTime() readings, so with the
     * default a call taking 301 ms is logged and one taking 300 ms is not. The text is inserted
     * without parsing, so it must be a valid Java numeric expression for the generated class to
     * compile.
     */
    private String slowQueryLoggerTime = "300";
    /**
     * Name of the SLF4J Logger method called for slow queries, giving calls such as
     * LOGGER.error(...); getSlowQueryLoggerLevel replaces anything outside error, warn, debug and
     * info with error, so a configured trace still produces error calls.
     */
    private String slowQueryLoggerLevel = "error";
    
    /**
     * Package of the generated repository interfaces; the impl class imports and implements the
     * interface from here, and the direct disk write places the interface file under this
     * package's folder.
     */
    private String facadeRepositoryPackage = "com.obvobex.platform.application.facade.repository";
    /**
     * Package of the generated implementation classes, used both for the class's fully qualified
     * name and for the folder of the direct disk write, so the two stay consistent.
     */
    private String domainRepositoryPackage = "com.obvobex.platform.application.domain.repository";
    /**
     * Suffix appended to the domain object name: with the default, domain object User yields
     * interface IUserRepository and class UserRepositoryImpl.
     */
    private String domainRepositoryType = "Repository";

    /**
     * Imported into every impl class so that guidGeneratorCode can refer to the class by its
     * simple name; the import is added whether or not change logging or any other option is on.
     */
    private String guidGeneratorClass = "com.obvobex.framework.tape.modules.utils.SnowflakeUtil";
    /**
     * Java expression copied verbatim into the generated insert, batchInsert and trashAll bodies;
     * insert and batchInsert assign it to a Long, and trashAll concatenates it with an empty
     * string for the delete token, so it must evaluate to a value both uses accept.
     */
    private String guidGeneratorCode = "SnowflakeUtil.nextId()";

    /**
     * Package and simple name of the change-log class whose addLog(table, action, guid, diff) is
     * called through the class name in generated bodies when change logging is on; the class is
     * imported only in that case.
     */
    private String changeLogContextClassPackage = "com.obvobex.platform.application.domain.changeLog";
    private String changeLogContextClassName = "ChangeLogContext";

    /**
     * Plugin-wide defaults for change logging and optimistic locking, kept as text and parsed with
     * Boolean.parseBoolean per table, so only a case-insensitive true enables them; a table
     * property of the same name takes precedence.
     */
    private String changeLogEnable = "false";
    private String optimisticLockEnable = "true";

    /**
     * Package of the generated model and example classes; both the interface and the impl import
     * ModelName and ModelNameExample from here and then use their simple names.
     */
    private String modelPackage = "com.obvobex.platform.application.database.model";
    /**
     * Package of the generated mapper interface; the impl declares its injected mapper field with
     * this fully qualified type and imports it as well.
     */
    private String mapperPackage = "com.obvobex.platform.application.database.mapper";
    /**
     * Source root for generated files, handed to each GeneratedJavaFile and used as the base
     * folder of the direct disk write; a relative value is resolved by java.io.File against the
     * working directory.
     */
    private String targetProject = "src/main/java";
    /**
     * Created in setContext; it renders the direct disk writes and is passed to each
     * GeneratedJavaFile, so setContext must have run before contextGenerateAdditionalJavaFiles is
     * called.
     */
    private JavaFormatter javaFormatter;

    /**
     * Returning true without inspecting any setting keeps the plugin active for every table; a bad
     * setting, such as a non-numeric slowQueryLoggerTime, shows up only when the generated code is
     * compiled.
     */
    @Override
    public boolean validate(List<String> warnings) {
        return true;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // One formatter instance serves both outputs, so the files handed back to MyBatis
        // Generator and the ones written directly to disk are rendered by the same formatter.
        javaFormatter = new DefaultJavaFormatter();
        javaFormatter.setContext(context);
        // super.setContext must run first, because stringConfig falls back to the context's
        // properties. The host sets the plugin's properties only after this, so setProperties
        // resolves the settings again.
        resolveConfiguration();
    }

    /**
     * Runs after setContext; because resolveConfiguration consults plugin properties before
     * context properties, a key set in both places ends up with the plugin's value.
     */
    @Override
    public void setProperties(Properties properties) {
        super.setProperties(properties);
        resolveConfiguration();
    }

    /**
     * Each field's current value is the fallback for its key, so a second pass keeps what the
     * first one found: a context property targetProject=gen sets gen during setContext, and when
     * setProperties then finds no plugin value the field stays gen instead of returning to
     * src/main/java.
     */
    private void resolveConfiguration() {
        targetProject = stringConfig("targetProject", targetProject);
        slowQueryLoggerTime = stringConfig("slowQueryLoggerTime", slowQueryLoggerTime);
        slowQueryLoggerLevel = stringConfig("slowQueryLoggerLevel", slowQueryLoggerLevel);

        guidGeneratorClass = stringConfig("guidGeneratorClass", guidGeneratorClass);
        guidGeneratorCode = stringConfig("guidGeneratorCode", guidGeneratorCode);

        facadeRepositoryPackage = stringConfig("facadeRepositoryPackage", facadeRepositoryPackage);
        domainRepositoryPackage = stringConfig("domainRepositoryPackage", domainRepositoryPackage);
        domainRepositoryType = stringConfig("domainRepositoryType", domainRepositoryType);

        changeLogContextClassPackage = stringConfig("changeLogContextClassPackage", changeLogContextClassPackage);
        changeLogContextClassName = stringConfig("changeLogContextClassName", changeLogContextClassName);
        changeLogEnable = stringConfig("changeLogEnable", changeLogEnable);
        optimisticLockEnable = stringConfig("optimisticLockEnable", optimisticLockEnable);

        mapperPackage = stringConfig("mapperPackage", mapperPackage);
        modelPackage = stringConfig("modelPackage", modelPackage);
    }

    /**
     * Lookup order is plugin property, then context property, then the given default;
     * StringUtility.stringHasValue rejects null and empty strings, so a key set to an empty value
     * falls through to the next source.
     */
    private String stringConfig(String key, String defaultValue) {
        String v = properties.getProperty(key);
        if (StringUtility.stringHasValue(v)) {
            return v;
        }
        // The context lookup is skipped while no context has been set, leaving only the plugin
        // property and the default.
        if (context != null) {
            v = context.getProperty(key);
            if (StringUtility.stringHasValue(v)) {
                return v;
            }
        }
        return defaultValue;
    }

    /**
     * The table property changeLogEnable overrides the plugin setting, and every helper asks again
     * per table, so one table can get change-log calls while another does not.
     */
    private boolean isChangeLogEnable(IntrospectedTable introspectedTable) {
        return getTableBool(introspectedTable, "changeLogEnable", Boolean.parseBoolean(changeLogEnable));
    }

    /**
     * Per-table switch between an update condition on guid plus dataVersion and one on guid alone;
     * it also decides whether the batch methods overwrite dataVersion on the rows they change.
     */
    private boolean isOptimisticLockEnable(IntrospectedTable introspectedTable) {
        return getTableBool(introspectedTable, "optimisticLockEnable", Boolean.parseBoolean(optimisticLockEnable));
    }

    /**
     * The level ends up as a Logger method name in generated text, so a value that
     * UtilTools.inArray does not find among the four names is replaced with error rather than
     * emitted.
     */
    private String getSlowQueryLoggerLevel(IntrospectedTable introspectedTable) {
        String level =  getTableProperty(introspectedTable, "slowQueryLoggerLevel", slowQueryLoggerLevel);
        if (!UtilTools.inArray(new String[] {
                "error", "warn", "debug", "info"
        }, level)) {
            return "error";
        }
        return level;
    }

    /**
     * A table property wins over the plugin setting; the value comes back trimmed when it is the
     * table's own and unchanged when it is the plugin-level value.
     */
    private String getSlowQueryLoggerTime(IntrospectedTable introspectedTable) {
        return getTableProperty(introspectedTable, "slowQueryLoggerTime", slowQueryLoggerTime);
    }

    /**
     * Returns the trimmed table-level value, or the default when the table property is null or
     * empty or when reading the configuration throws; the default itself is returned without
     * trimming.
     */
    private String getTableProperty(IntrospectedTable introspectedTable, String propName, String defaultValue) {
        try {
            TableConfiguration tc = introspectedTable.getTableConfiguration();
            String v = tc.getProperty(propName);
            if (!StringUtility.stringHasValue(v)) {
                return defaultValue;
            }
            return v.trim();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The default is turned into text and parsed back, so an unset property yields the default; a
     * set property is parsed as it stands, so a table value of yes gives false even when the
     * plugin default is true.
     */
    private boolean getTableBool(IntrospectedTable introspectedTable, String propName, boolean defaultValue) {
        String v = getTableProperty(introspectedTable, propName, String.valueOf(defaultValue));
        try {
            return Boolean.parseBoolean(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Called by MyBatis Generator once per introspected table; the returned list is what the
     * generator itself writes, and an empty list means no extra files for that table.
     */
    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        // The list receives at most two files, the interface first and the implementation second.
        List<GeneratedJavaFile> generatedJavaFiles = new ArrayList<>();

        // 排除视图表
        if (ElementTools.isViewTable(introspectedTable)) {
            // View tables get no repository: the empty list is returned before any name is built
            // or any file is written.
            return generatedJavaFiles;
        }

        // 实体类, 索引类, Mapper接口
        String domainObjectName = introspectedTable.getFullyQualifiedTable().getDomainObjectName();
        // Example and mapper names follow the generator's own naming, so domain object User gives
        // UserExample and UserMapper, which the generated bodies then refer to by simple name.
        String exampleClassName = domainObjectName + "Example";
        String mapperClassName = domainObjectName + "Mapper";

        // Repository
        String repositoryInterfaceName = "I" + domainObjectName + domainRepositoryType;
        String repositoryImplName = domainObjectName + domainRepositoryType + "Impl";

        // 是否包含BLOB列
        boolean hasBLOBColumns = ElementTools.hasBLOBColumns(introspectedTable);

        // 生成 Repository interface 文件
        Interface repositoryInterface = generateRepositoryInterface(repositoryInterfaceName, domainObjectName, exampleClassName);
        // Both files are returned with targetProject as target project, UTF-8 as encoding and the
        // shared formatter, so the generator renders them the same way as the direct disk write.
        GeneratedJavaFile interfaceFile = new GeneratedJavaFile(repositoryInterface, targetProject, "UTF-8", javaFormatter);
        generatedJavaFiles.add(interfaceFile);

        // 生成 Repository impl 文件
        TopLevelClass repositoryImpl = generateRepositoryImpl(repositoryImplName, repositoryInterfaceName, domainObjectName, exampleClassName, mapperClassName, introspectedTable, hasBLOBColumns);
        GeneratedJavaFile implFile = new GeneratedJavaFile(repositoryImpl, targetProject, "UTF-8", javaFormatter);
        generatedJavaFiles.add(implFile);

        // 直接写入到文件系统
        // MyBatis Generator writes the returned files by its own overwrite rule, but refuses a
        // targetProject folder that does not exist. Only then are they written directly too.
        if (!new File(targetProject).isDirectory()) {
            // Each type is written under the same package it was created with, interface under
            // facadeRepositoryPackage and impl under domainRepositoryPackage, so the files land
            // where their package declarations say.
            generateJavaFileToDisk(repositoryInterface, facadeRepositoryPackage);
            generateJavaFileToDisk(repositoryImpl, domainRepositoryPackage);
        }

        return generatedJavaFiles;
    }

    /**
     * 生成Repository 接口
     */
    private Interface generateRepositoryInterface(String interfaceName, String modelClassName, String exampleClassName) {
        // Every method added here is public, abstract and declared to throw Throwable, and
        // parameter types use simple names that compile only because the model and example classes
        // are imported; the impl must define an @Override method for each of these signatures.
        Interface repositoryInterface = new Interface(facadeRepositoryPackage + "." + interfaceName);
        repositoryInterface.setVisibility(JavaVisibility.PUBLIC);

        // modelClass
        repositoryInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));
        // exampleClass
        repositoryInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));
        // java.util.List
        repositoryInterface.addImportedType(new FullyQualifiedJavaType("java.util.List"));

        // trashById 逻辑删除ID
        Method trashByIdMethod = new Method("trashById");
        trashByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        trashByIdMethod.setReturnType(new FullyQualifiedJavaType("int"));
        // Ids are primitive long, so a null id cannot be passed; the impl methods take the same
        // type, naming it guid in the finders and id in the write methods.
        trashByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        trashByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        trashByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(trashByIdMethod);

        // trashAll 根据条件，逻辑删除
        Method trashAllMethod = new Method("trashAll");
        trashAllMethod.setVisibility(JavaVisibility.PUBLIC);
        trashAllMethod.setReturnType(new FullyQualifiedJavaType("int"));
        // Batch operations take the generated example class; the impl's filtering methods work on
        // a copy before adding their state filters, so callers can reuse their example after the
        // call.
        trashAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        trashAllMethod.addException(new FullyQualifiedJavaType("Throwable"));
        trashAllMethod.setAbstract(true);
        repositoryInterface.addMethod(trashAllMethod);

        // deleteById 删除ID
        Method deleteByIdMethod = new Method("deleteById");
        deleteByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        deleteByIdMethod.setReturnType(new FullyQualifiedJavaType("int"));
        deleteByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        // release chooses between removing the row physically and marking it deleted; deleteAll
        // takes the same flag with the same meaning.
        deleteByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("boolean"), "release"));
        deleteByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        deleteByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(deleteByIdMethod);

        // deleteAll 根据条件删除
        Method deleteAllMethod = new Method("deleteAll");
        deleteAllMethod.setVisibility(JavaVisibility.PUBLIC);
        deleteAllMethod.setReturnType(new FullyQualifiedJavaType("int"));
        deleteAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        deleteAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType("boolean"), "release"));
        deleteAllMethod.addException(new FullyQualifiedJavaType("Throwable"));
        deleteAllMethod.setAbstract(true);
        repositoryInterface.addMethod(deleteAllMethod);

        // recoverById  恢复被逻辑删除的ID
        Method recoverByIdMethod = new Method("recoverById");
        recoverByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        recoverByIdMethod.setReturnType(new FullyQualifiedJavaType("int"));
        recoverByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        recoverByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        recoverByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(recoverByIdMethod);

        // recoverAll  根据条件，恢复被逻辑删除的记录
        Method recoverAllMethod = new Method("recoverAll");
        recoverAllMethod.setVisibility(JavaVisibility.PUBLIC);
        recoverAllMethod.setReturnType(new FullyQualifiedJavaType("int"));
        recoverAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        recoverAllMethod.addException(new FullyQualifiedJavaType("Throwable"));
        recoverAllMethod.setAbstract(true);
        repositoryInterface.addMethod(recoverAllMethod);

        // findAnyById
        Method findAnyByIdMethod = new Method("findAnyById");
        findAnyByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        // Returns the model or null; findAnyById, findValidById and findTrashById share this
        // signature and differ only in the state filter the impl applies.
        findAnyByIdMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findAnyByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        findAnyByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findAnyByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(findAnyByIdMethod);

        // findValidById
        Method findValidByIdMethod = new Method("findValidById");
        findValidByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        findValidByIdMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findValidByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        findValidByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findValidByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(findValidByIdMethod);

        // findTrashById
        Method findTrashByIdMethod = new Method("findTrashById");
        findTrashByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        findTrashByIdMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findTrashByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        findTrashByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findTrashByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(findTrashByIdMethod);

        // findOne
        Method findOneMethod = new Method("findOne");
        findOneMethod.setVisibility(JavaVisibility.PUBLIC);
        findOneMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findOneMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        findOneMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findOneMethod.setAbstract(true);
        repositoryInterface.addMethod(findOneMethod);

        // getList
        Method getListMethod = new Method("getList");
        getListMethod.setVisibility(JavaVisibility.PUBLIC);
        // List<Model> is given as one type string, which FullyQualifiedJavaType parses into a
        // generic List with the model as type argument; List itself resolves through the
        // java.util.List import.
        getListMethod.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        getListMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        getListMethod.addException(new FullyQualifiedJavaType("Throwable"));
        getListMethod.setAbstract(true);
        repositoryInterface.addMethod(getListMethod);

        // count
        Method countMethod = new Method("count");
        countMethod.setVisibility(JavaVisibility.PUBLIC);
        // count and countWithPage return long; countWithPage yields 0 for an example that is not
        // paged instead of running a count.
        countMethod.setReturnType(new FullyQualifiedJavaType("long"));
        countMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        countMethod.addException(new FullyQualifiedJavaType("Throwable"));
        countMethod.setAbstract(true);
        repositoryInterface.addMethod(countMethod);

        // countWithPage
        Method countWithPageMethod = new Method("countWithPage");
        countWithPageMethod.setVisibility(JavaVisibility.PUBLIC);
        countWithPageMethod.setReturnType(new FullyQualifiedJavaType("long"));
        countWithPageMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        countWithPageMethod.addException(new FullyQualifiedJavaType("Throwable"));
        countWithPageMethod.setAbstract(true);
        repositoryInterface.addMethod(countWithPageMethod);

        // insert
        Method insertMethod = new Method("insert");
        insertMethod.setVisibility(JavaVisibility.PUBLIC);
        // insert returns a model rather than a row count, so the caller receives the guid and the
        // managed columns the impl filled in.
        insertMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        insertMethod.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        insertMethod.addException(new FullyQualifiedJavaType("Throwable"));
        insertMethod.setAbstract(true);
        repositoryInterface.addMethod(insertMethod);

        // batchInsert
        Method batchInsertMethod = new Method("batchInsert");
        batchInsertMethod.setVisibility(JavaVisibility.PUBLIC);
        batchInsertMethod.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        // batchInsert returns the list of new model objects built by the impl, in the same order
        // as the input records.
        batchInsertMethod.addParameter(new Parameter(new FullyQualifiedJavaType("List<" + modelClassName + ">"), "records"));
        batchInsertMethod.addException(new FullyQualifiedJavaType("Throwable"));
        batchInsertMethod.setAbstract(true);
        repositoryInterface.addMethod(batchInsertMethod);

        // update 根据ID更新
        Method updateMethod = new Method("update");
        updateMethod.setVisibility(JavaVisibility.PUBLIC);
        updateMethod.setReturnType(new FullyQualifiedJavaType("int"));
        // update works on the row identified by the record's guid; updateByExampleSelective
        // applies the record's non-null fields to each valid row the example selects.
        updateMethod.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        updateMethod.addException(new FullyQualifiedJavaType("Throwable"));
        updateMethod.setAbstract(true);
        repositoryInterface.addMethod(updateMethod);

        // updateByExampleSelective
        Method updateByExampleSelectiveMethod = new Method("updateByExampleSelective");
        updateByExampleSelectiveMethod.setVisibility(JavaVisibility.PUBLIC);
        updateByExampleSelectiveMethod.setReturnType(new FullyQualifiedJavaType("int"));
        updateByExampleSelectiveMethod.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        // Unlike update, this method takes both a record and an example and returns the number of
        // rows written.
        updateByExampleSelectiveMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        updateByExampleSelectiveMethod.addException(new FullyQualifiedJavaType("Throwable"));
        updateByExampleSelectiveMethod.setAbstract(true);
        repositoryInterface.addMethod(updateByExampleSelectiveMethod);

        return repositoryInterface;
    }

    /**
     * 生成Repository impl
     */
    private TopLevelClass generateRepositoryImpl(String implClassName, String interfaceName, String modelClassName, 
                                                   String exampleClassName, String mapperClassName, 
                                                   IntrospectedTable introspectedTable, boolean hasBLOBColumns) {
        // The raw introspected table name is used only as text, in the slow-query messages and
        // change-log entries of the generated methods.
        String tableName = introspectedTable.getFullyQualifiedTable().getIntrospectedTableName();
        TopLevelClass implClass = new TopLevelClass(domainRepositoryPackage + "." + implClassName);
        implClass.setVisibility(JavaVisibility.PUBLIC);

        // 注解
        implClass.addAnnotation("@SuppressWarnings(\"DuplicatedCode\")");
        // Annotations are added as plain text; @Repository resolves through the Spring import
        // added in addImportPackages, while @SuppressWarnings needs no import.
        implClass.addAnnotation("@Repository");

        // 导入包
        addImportPackages(implClass, introspectedTable, modelClassName, exampleClassName, mapperClassName, interfaceName);

        // 实现接口
        FullyQualifiedJavaType superInterface = new FullyQualifiedJavaType(facadeRepositoryPackage + "." + interfaceName);
        // The class implements the interface built by generateRepositoryInterface, so both must
        // list the same methods with matching signatures for the generated code to compile.
        implClass.addSuperInterface(superInterface);

        // LOGGER
        Field loggerField = new Field("LOGGER", new FullyQualifiedJavaType("Logger"));
        loggerField.setVisibility(JavaVisibility.PRIVATE);
        loggerField.setStatic(true);
        loggerField.setFinal(true);
        // The logger is keyed on the impl class itself, for example
        // LoggerFactory.getLogger(UserRepositoryImpl.class); Logger and LoggerFactory resolve
        // through the slf4j imports.
        loggerField.setInitializationString("LoggerFactory.getLogger(" + implClassName + ".class)");
        implClass.addField(loggerField);

        // Mapper字段
        String mapperFieldName = lowerFirst(mapperClassName);
        // The field name is the mapper's simple name with a lower-case first letter, for example
        // userMapper, and every generated body calls the mapper through this name.
        Field mapperField = new Field(mapperFieldName, new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));
        mapperField.setVisibility(JavaVisibility.PRIVATE);
        // Injection is left to @Resource on the field; no constructor or setter is generated for
        // it.
        mapperField.addAnnotation("@Resource");
        implClass.addField(mapperField);

        // findAnyById
        generateFindAnyByIdMethod(implClass, tableName, modelClassName, mapperFieldName, exampleClassName, hasBLOBColumns);

        // findValidById
        generateFindValidByIdMethod(implClass, tableName, modelClassName, mapperFieldName, exampleClassName, hasBLOBColumns);

        // findTrashById
        generateFindTrashByIdMethod(implClass, tableName, modelClassName, mapperFieldName, exampleClassName, hasBLOBColumns);

        // insert
        generateInsertMethod(implClass, tableName, introspectedTable, modelClassName, mapperFieldName);

        // batchInsert
        generateBatchInsertMethod(implClass, tableName, introspectedTable, modelClassName, mapperFieldName);

        // update
        generateUpdateMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName, hasBLOBColumns);

        // updateByExampleSelective
        generateUpdateByExampleSelectiveMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName, hasBLOBColumns);

        // deleteById
        generateDeleteByIdMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);

        // deleteAll
        generateDeleteAllMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);
        
        // trashById
        generateTrashByIdMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);

        // trashAll
        generateTrashAllMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);

        // recoverById
        generateRecoverByIdMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);

        // recoverAll
        generateRecoverAllMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);

        // findOne
        generateFindOneMethod(implClass, tableName, modelClassName, exampleClassName);

        // getList
        generateGetListMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName, hasBLOBColumns);

        // count
        generateCountMethod(implClass, tableName, introspectedTable, modelClassName, exampleClassName, mapperFieldName);

        // countWithPage
        generateCountWithPageMethod(implClass, tableName, modelClassName, exampleClassName, mapperFieldName);

        // The helpers above only append methods to implClass, so their order sets the order of
        // methods in the generated source and nothing else; none reads what another added.
        return implClass;
    }

    /**
     * 直接写入Java文件到文件系统
     */
    private void generateJavaFileToDisk(Interface anInterface, String packageName) {
        try {
            // Dots become the platform separator, so package a.b under targetProject src/main/java
            // gives the folder src/main/java/a/b on Unix.
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(targetProject, packagePath);
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    // mkdirs returning false is treated as failure; this RuntimeException is
                    // caught below and rethrown wrapped with the interface's simple name.
                    throw new RuntimeException("Created dir: " + targetDir.getAbsolutePath());
                }
            }
            String className = anInterface.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");
            // Files.write with no open options creates the file or truncates an existing one, so a
            // previous file of the same name is replaced.
            String content = javaFormatter.getFormattedContent(anInterface);
            Files.write(
                    javaFile.toPath(),
                    content.getBytes(StandardCharsets.UTF_8)
            );
            // Progress is printed to standard output, not to the generator's warnings list or
            // logging.
            System.out.println("Created: " + javaFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including I/O errors, propagates out of
            // contextGenerateAdditionalJavaFiles as an unchecked exception naming the interface.
            throw new RuntimeException("Create failure: " + anInterface.getType().getShortName(), e);
        }
    }

    /**
     * 直接写入Java文件到文件系统
     */
    private void generateJavaFileToDisk(TopLevelClass clazz, String packageName) {
        // Same steps as the Interface overload; the two differ only in the compilation unit type
        // handed to the formatter and named in messages.
        try {
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(targetProject, packagePath);
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    throw new RuntimeException("Created dir: " + targetDir.getAbsolutePath());
                }
            }
            String className = clazz.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");
            String content = javaFormatter.getFormattedContent(clazz);
            Files.write(
                    javaFile.toPath(),
                    content.getBytes(StandardCharsets.UTF_8)
            );
            System.out.println("Created: " + javaFile.getAbsolutePath());
        } catch (Exception e) {
            throw new RuntimeException("Create failure: " + clazz.getType().getShortName(), e);
        }
    }

    /**
     * 添加导入包
     */
    private void addImportPackages(TopLevelClass implClass, IntrospectedTable introspectedTable, String modelClassName, String exampleClassName, String mapperClassName, String interfaceName) {
        // GUID 类
        implClass.addImportedType(new FullyQualifiedJavaType(guidGeneratorClass));

        // 变更日志类
        if (isChangeLogEnable(introspectedTable)) {
            // The change-log class is imported only when the table has change logging on, which is
            // the only case in which generated bodies name it.
            implClass.addImportedType(new FullyQualifiedJavaType(changeLogContextClassPackage + "." + changeLogContextClassName));
        }

        // Mapper类
        implClass.addImportedType(new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));

        // Model类
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));

        // Example类
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));

        // Repository 接口
        implClass.addImportedType(new FullyQualifiedJavaType(facadeRepositoryPackage + "." + interfaceName));

        // Spring Repository
        implClass.addImportedType(new FullyQualifiedJavaType("org.springframework.stereotype.Repository"));

        // Resource
        implClass.addImportedType(new FullyQualifiedJavaType("javax.annotation.Resource"));

        // Logger
        implClass.addImportedType(new FullyQualifiedJavaType("org.slf4j.Logger"));
        // The wildcard java.util import that follows supplies List, ArrayList, Date, HashMap, Map
        // and Objects used by the generated bodies, so body lines can use simple names.
        implClass.addImportedType(new FullyQualifiedJavaType("org.slf4j.LoggerFactory"));

        // java.util.*
        implClass.addImportedType(new FullyQualifiedJavaType("java.util.*"));
    }

    /**
     * 生成findAnyById方法
     */
    private void generateFindAnyByIdMethod(TopLevelClass implClass, String tableName, String modelClassName, String mapperFieldName, String exampleClassName, boolean hasBLOBColumns) {
        // Finds a row whose isDelete is 0, whether valid or trashed; rows marked deleted are
        // excluded. deleteById, trashById and recoverById all start from this finder.
        Method method = new Method("findAnyById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "guid"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // aDo stays null when nothing matches, so the caller receives null rather than an
        // exception.
        method.addBodyLine(modelClassName + " aDo = null;");
        method.addBodyLine(exampleClassName + " example");
        method.addBodyLine("        = new " + exampleClassName + "();");
        method.addBodyLine("example.createCriteria()");
        // The guid is matched through the example rather than selectByPrimaryKey, so the state
        // filter is part of the same query.
        method.addBodyLine("        .andIsDeleteEqualTo(0)");
        method.addBodyLine("        .andGuidEqualTo(guid);");
        
        // The choice between selectByExampleWithBLOBs and selectByExample is made at generation
        // time, so each generated class calls only one of them and BLOB tables return their BLOB
        // columns too.
        String selectByExampleMethod = hasBLOBColumns ? "selectByExampleWithBLOBs" : "selectByExample";
        method.addBodyLine("List<" + modelClassName + "> recordList");
        method.addBodyLine("        = " + mapperFieldName + "." + selectByExampleMethod + "(example);");
        // Only the first row is returned; guid is expected to identify one row, and any further
        // matches are ignored.
        method.addBodyLine("if (recordList != null && !recordList.isEmpty()) {");
        method.addBodyLine("aDo = recordList.get(0);");
        method.addBodyLine("}");
        method.addBodyLine("return aDo;");

        implClass.addMethod(method);
    }

    /**
     * 生成findValidById方法
     */
    private void generateFindValidByIdMethod(TopLevelClass implClass, String tableName, String modelClassName, String mapperFieldName, String exampleClassName, boolean hasBLOBColumns) {
        // Accepts only valid rows, that is isHidden 0 and isDelete 0; trashed and deleted rows
        // give null.
        Method method = new Method("findValidById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "guid"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine(modelClassName + " aDo = null;");
        method.addBodyLine(exampleClassName + " example");
        method.addBodyLine("        = new " + exampleClassName + "();");
        method.addBodyLine("example.createCriteria()");
        // The hidden filter is added before isDelete; the order of AND conditions changes only the
        // SQL text, not the rows matched.
        method.addBodyLine("        .andIsHiddenEqualTo(0)");
        method.addBodyLine("        .andIsDeleteEqualTo(0)");
        method.addBodyLine("        .andGuidEqualTo(guid);");
        
        String selectByExampleMethod = hasBLOBColumns ? "selectByExampleWithBLOBs" : "selectByExample";
        method.addBodyLine("List<" + modelClassName + "> recordList");
        method.addBodyLine("        = " + mapperFieldName + "." + selectByExampleMethod + "(example);");
        method.addBodyLine("if (recordList != null && !recordList.isEmpty()) {");
        method.addBodyLine("aDo = recordList.get(0);");
        method.addBodyLine("}");
        method.addBodyLine("return aDo;");

        implClass.addMethod(method);
    }

    /**
     * 生成findTrashById方法
     */
    private void generateFindTrashByIdMethod(TopLevelClass implClass, String tableName, String modelClassName, String mapperFieldName, String exampleClassName, boolean hasBLOBColumns) {
        Method method = new Method("findTrashById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "guid"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine(modelClassName + " aDo = null;");
        method.addBodyLine(exampleClassName + " example");
        method.addBodyLine("        = new " + exampleClassName + "();");
        method.addBodyLine("example.createCriteria()");
        // Accepts only trashed rows, isHidden 1 with isDelete 0; a row already marked deleted is
        // not found here.
        method.addBodyLine("        .andIsHiddenEqualTo(1)");
        method.addBodyLine("        .andIsDeleteEqualTo(0)");
        method.addBodyLine("        .andGuidEqualTo(guid);");
        
        String selectByExampleMethod = hasBLOBColumns ? "selectByExampleWithBLOBs" : "selectByExample";
        method.addBodyLine("List<" + modelClassName + "> recordList");
        method.addBodyLine("        = " + mapperFieldName + "." + selectByExampleMethod + "(example);");
        method.addBodyLine("if (recordList != null && !recordList.isEmpty()) {");
        method.addBodyLine("aDo = recordList.get(0);");
        method.addBodyLine("}");
        method.addBodyLine("return aDo;");

        implClass.addMethod(method);
    }

    /**
     * 生成insert方法
     */
    private void generateInsertMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable, String modelClassName, String mapperFieldName) {
        // The record is copied into a fresh model aDo, so the caller's object is left as it is and
        // the returned object is the one that was written.
        Method method = new Method("insert");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine(modelClassName + " aDo = new " + modelClassName + "();");

        // 处理GUID
        method.addBodyLine("if (record.getGuid() != null) {");
        // A caller-supplied guid is kept; otherwise guidGeneratorCode is evaluated once for this
        // row.
        method.addBodyLine("aDo.setGuid(record.getGuid());");
        method.addBodyLine("} else {");
        method.addBodyLine("Long guid = " + guidGeneratorCode + ";");
        method.addBodyLine("aDo.setGuid(guid);");
        method.addBodyLine("}");

        // 设置字段
        for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
            String fieldName = column.getJavaProperty();
            String setterMethod = "set" + upperFirst(fieldName);
            String getterMethod = "get" + upperFirst(fieldName);

            // 排除特殊字段
            if (!"guid".equals(fieldName)
                    && !"isDelete".equals(fieldName)
                    && !"isHidden".equals(fieldName)
                    && !"deleteToken".equals(fieldName)
                    && !"dataVersion".equals(fieldName)
                    && !"createTime".equals(fieldName)
                    && !"updateTime".equals(fieldName)) {
                // Every other column is copied from the record, nulls included; getter and setter
                // names come from the column's Java property, for example userName gives
                // getUserName and setUserName.
                method.addBodyLine("aDo." + setterMethod + "(record." + getterMethod + "());");
            }
        }

        // 设置默认值
        method.addBodyLine("aDo.setIsDelete(0);");
        // Managed columns get fixed starting values whatever the caller passed: the valid state,
        // token VALID, version 1 and both timestamps set to now.
        method.addBodyLine("aDo.setIsHidden(0);");
        method.addBodyLine("aDo.setDeleteToken(\"VALID\");");
        // dataVersion starts at 1 and each later by-id write adds one, so a row updated twice
        // after insert holds 3.
        method.addBodyLine("aDo.setDataVersion(1);");
        method.addBodyLine("aDo.setCreateTime(new Date());");
        method.addBodyLine("aDo.setUpdateTime(new Date());");

        // 执行插入
        method.addBodyLine("long startTime = new Date().getTime();");
        // Timing brackets only the mapper call, so building the model does not count toward the
        // slow-query threshold.
        method.addBodyLine("int count = " + mapperFieldName + ".insert(aDo);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        // Threshold and level are fixed at generation time; with the defaults this emits if
        // (useTime > 300) followed by a LOGGER.error call, and changing them needs regeneration.
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        // The message parts are concatenated string literals, giving one log entry with the model
        // name, table name and elapsed milliseconds on separate tab-indented lines.
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] insert " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录跟踪日志
        method.addBodyLine("if (count > 0) {");
        // With change logging on, a successful insert records action insert with the new guid and
        // an empty diff map.
        if (isChangeLogEnable(introspectedTable)) {
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"insert\", aDo.getGuid(), new HashMap<>());");
        }
        method.addBodyLine("return aDo;");
        method.addBodyLine("}");

        // Reached only when the mapper reports no inserted row; the message includes aDo's
        // toString output.
        method.addBodyLine("throw  new Throwable(\"Insert failed, " + modelClassName + ": \" + aDo);");

        implClass.addMethod(method);
    }

    /**
     * 生成batchInsert方法
     */
    private void generateBatchInsertMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable, String modelClassName, String mapperFieldName) {
        // Builds one new model per input record with the same rules as insert, then sends the
        // whole list to a single mapper.batchInsert call.
        Method method = new Method("batchInsert");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("List<" + modelClassName + ">"), "records"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // A null or empty input returns a new empty list without calling the mapper or logging.
        method.addBodyLine("if (records == null || records.isEmpty()) {");
        method.addBodyLine("return new ArrayList<>();");
        method.addBodyLine("}");
        method.addBodyLine("List<" + modelClassName + "> batch = new ArrayList<>();");
        method.addBodyLine("for (" + modelClassName + " record : records) {");
        method.addBodyLine(modelClassName + " aDo = new " + modelClassName + "();");

        // 处理GUID
        method.addBodyLine("if (record.getGuid() != null) {");
        method.addBodyLine("aDo.setGuid(record.getGuid());");
        method.addBodyLine("} else {");
        // Each record without a guid gets its own generated value, since the expression sits
        // inside the loop and is evaluated per record.
        method.addBodyLine("Long guid = " + guidGeneratorCode + ";");
        method.addBodyLine("aDo.setGuid(guid);");
        method.addBodyLine("}");

        // 设置字段
        for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
            String fieldName = column.getJavaProperty();
            String setterMethod = "set" + upperFirst(fieldName);
            String getterMethod = "get" + upperFirst(fieldName);

            // 排除特殊字段
            if (!"guid".equals(fieldName)
                    && !"isDelete".equals(fieldName)
                    && !"isHidden".equals(fieldName)
                    && !"deleteToken".equals(fieldName)
                    && !"dataVersion".equals(fieldName)
                    && !"createTime".equals(fieldName)
                    && !"updateTime".equals(fieldName)) {
                method.addBodyLine("aDo." + setterMethod + "(record." + getterMethod + "());");
            }
        }

        // 设置默认值
        method.addBodyLine("aDo.setIsDelete(0);");
        method.addBodyLine("aDo.setIsHidden(0);");
        method.addBodyLine("aDo.setDeleteToken(\"VALID\");");
        method.addBodyLine("aDo.setDataVersion(1);");
        method.addBodyLine("aDo.setCreateTime(new Date());");
        method.addBodyLine("aDo.setUpdateTime(new Date());");

        // batch keeps the input order; the same list is sent to the mapper and returned to the
        // caller.
        method.addBodyLine("batch.add(aDo);");
        method.addBodyLine("}");

        // 执行批量插入
        method.addBodyLine("long startTime = new Date().getTime();");
        // One call and one timing cover the whole batch, so the slow-query log reports the total
        // time, not time per row.
        method.addBodyLine("int count = " + mapperFieldName + ".batchInsert(batch);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] batch insert " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录跟踪日志
        method.addBodyLine("if (count == batch.size()) {");
        // Success requires the affected count to equal the batch size: three records and a count
        // of 3 return the list and, with change logging on, add three batchInsert entries.
        if (isChangeLogEnable(introspectedTable)) {
            method.addBodyLine("for (" + modelClassName + " aDo : batch) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"batchInsert\", aDo.getGuid(), new HashMap<>());");
            method.addBodyLine("}");
        }
        method.addBodyLine("return batch;");
        method.addBodyLine("}");

        // Any other count, for example 2 for three records, throws with both numbers in the
        // message.
        method.addBodyLine("throw new Throwable(\"Batch insert failed, " + modelClassName + " affected: \" + count + \", expected: \" + batch.size());");

        implClass.addMethod(method);
    }

    /**
     * 生成update方法
     */
    private void generateUpdateMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                 String modelClassName,
                                 String exampleClassName, String mapperFieldName, boolean hasBLOBColumns) {
        // Loads the stored row by the record's guid, copies in the record's non-null fields, and
        // writes the whole row back under a guid condition, plus a version check when optimistic
        // locking is on.
        Method method = new Method("update");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(modelClassName),
                        "record"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // 查询现有记录
        method.addBodyLine(modelClassName + " aDo");
        // selectByPrimaryKey has no state filter, so the check that follows is what keeps deleted
        // rows out; trashed rows pass and can be updated.
        method.addBodyLine("        = " + mapperFieldName + ".selectByPrimaryKey(record.getGuid());");
        // A missing row or one with isDelete 1 throws instead of returning 0.
        method.addBodyLine("if (aDo == null || aDo.getIsDelete() == 1) {");
        method.addBodyLine("throw new Throwable(\"Record not found, " + modelClassName + " GUID:\" + record.getGuid());");
        method.addBodyLine("}");

        // 准备变更记录
        if (isChangeLogEnable(introspectedTable)) {
            // changeDiff maps a property name to an array of old and new value; it is declared
            // only when change logging is on, and the lines that use it are emitted under the same
            // condition.
            method.addBodyLine("Map<String, Object[]> changeDiff = new HashMap<>();");
        }

        // 设置字段并记录变更
        for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
            String fieldName = column.getJavaProperty();
            String setterMethod = "set" + upperFirst(fieldName);
            String getterMethod = "get" + upperFirst(fieldName);

            // 排除特殊字段
            if (!"guid".equals(fieldName)
                    && !"isDelete".equals(fieldName)
                    && !"isHidden".equals(fieldName)
                    && !"deleteToken".equals(fieldName)
                    && !"dataVersion".equals(fieldName)
                    && !"createTime".equals(fieldName)
                    && !"updateTime".equals(fieldName)) {
                // A null field in the record means leave unchanged, so a column cannot be set to
                // null through update.
                method.addBodyLine("if (record." + getterMethod + "() != null) {");
                if (isChangeLogEnable(introspectedTable)) {
                    // Objects.equals makes the comparison null-safe, and only changed fields enter
                    // the diff: name going from Ann to Bob adds name mapped to {Ann, Bob}.
                    method.addBodyLine("if (!Objects.equals(record." + getterMethod + "(), " +
                            "aDo." + getterMethod + "())) {");
                    method.addBodyLine("changeDiff.put(\"" + fieldName + "\", " +
                            "new Object[]{aDo." + getterMethod + "(), record." + getterMethod + "()});");
                    method.addBodyLine("}");
                }
                method.addBodyLine("aDo." + setterMethod + "(record." + getterMethod + "());");
                method.addBodyLine("}");
            }
        }

        // 构建带条件的更新
        method.addBodyLine(exampleClassName + " updateWhere = new " + exampleClassName + "();");

        // With locking on, the condition uses the caller's dataVersion when given, else the loaded
        // one: loaded 4 with record null locks on 4; record 3 locks on 3 and matches no row if the
        // stored value is 4.
        if (isOptimisticLockEnable(introspectedTable)) {
            method.addBodyLine("Integer lockDataVersion = record.getDataVersion();");
            method.addBodyLine("if (lockDataVersion == null) {");
            method.addBodyLine("lockDataVersion = aDo.getDataVersion();");
            method.addBodyLine("}");
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid())");
            method.addBodyLine("        .andDataVersionEqualTo(lockDataVersion);");
        } else {
            // Without locking the condition is guid alone, so a concurrent write in between is
            // overwritten by this one.
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid());");
        }

        // 更新版本和修改时间
        method.addBodyLine("aDo.setDataVersion(aDo.getDataVersion() + 1);");
        // The new version is the loaded version plus one, for example 4 becomes 5, whichever
        // version the condition locked on.
        method.addBodyLine("aDo.setUpdateTime(new Date());");
        method.addBodyLine("// update data version");
        // Version and update time are copied back to the caller's record so it can feed a
        // following update; this runs before the write, so it happens even if no row then matches.
        method.addBodyLine("record.setDataVersion(aDo.getDataVersion());");
        method.addBodyLine("record.setUpdateTime(aDo.getUpdateTime());");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        // The full-row update writes every column of aDo, managed ones included as they were
        // loaded, apart from the version and update time set above.
        String updateMethod = hasBLOBColumns ? "updateByExampleWithBLOBs" : "updateByExample";
        method.addBodyLine("int update = " + mapperFieldName + "." + updateMethod + "(aDo, updateWhere);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + 
                "(\"[SQL] update " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            // A change-log entry is added only when a row was written and at least one field
            // differed, with action update and the collected diff.
            method.addBodyLine("if (update > 0 && !changeDiff.isEmpty()) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"update\", aDo.getGuid(), changeDiff);");
            method.addBodyLine("}");
        }

        // A result of 0 means the condition matched no row, for example a version mismatch under
        // optimistic locking; no exception is thrown for that case.
        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成updateByExampleSelective方法
     */
    private void generateUpdateByExampleSelectiveMethod(TopLevelClass implClass, String tableName,
                                                        IntrospectedTable introspectedTable,
                                                        String modelClassName,
                                                        String exampleClassName,
                                                        String mapperFieldName,
                                                        boolean hasBLOBColumns) {
        // Applies the record to each valid row the example selects, in two phases: select their
        // guids with the state filter, then update by that guid list, so the write and any
        // change-log entries use the same set of guids.
        Method method = new Method("updateByExampleSelective");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(modelClassName),
                        "record"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("// clone new example");
        // The added criteria go onto the object returned by cloneExample, because the parameter is
        // reassigned before them. The caller's example is never touched. The filter is appended to
        // every OR'd criteria, because a single branch without it would also reach trashed or
        // deleted rows. An example without criteria first gets an empty group, as in every filter
        // below.
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        method.addBodyLine("criteria.andIsDeleteEqualTo(0).andIsHiddenEqualTo(0);");
        method.addBodyLine("}");
        // selectPrimaryKeyByExample returns the guid of each matching row and is called on the
        // filtered copy.
        method.addBodyLine("List<Long> guidList = " + mapperFieldName);
        method.addBodyLine("        .selectPrimaryKeyByExample(example);");
        // With no matching rows the method returns 0 before anything is written or logged.
        method.addBodyLine("if (guidList.isEmpty()) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");
        // The example is replaced by a plain guid IN condition, so the original criteria, ordering
        // and paging no longer affect the write.
        method.addBodyLine("example = new " + exampleClassName + "();");
        method.addBodyLine("example.createCriteria().andGuidIn(guidList);");

        // 查询现有记录
        if (isChangeLogEnable(introspectedTable)) {
            // With change logging on, the current rows are read before the write so each one's
            // diff against the record can be computed.
            String selectByExampleMethod = hasBLOBColumns ? "selectByExampleWithBLOBs" : "selectByExample";
            method.addBodyLine("List<" + modelClassName + "> recordList");
            method.addBodyLine("        = " + mapperFieldName + "." + selectByExampleMethod + "(example);");
            // diffGroup keys each row's guid to its own diff map; a row whose fields all match the
            // record keeps an empty map and is skipped when logging.
            method.addBodyLine("Map<Long, Map<String, Object[]>> diffGroup = new HashMap<>();");
            method.addBodyLine("for (" + modelClassName + " aDo : recordList) {");
            method.addBodyLine("Map<String, Object[]> changeDiff = new HashMap<>();");

            // 记录变更字段
            for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
                String fieldName = column.getJavaProperty();
                String setterMethod = "set" + upperFirst(fieldName);
                String getterMethod = "get" + upperFirst(fieldName);

                if (!"guid".equals(fieldName)
                        && !"isDelete".equals(fieldName)
                        && !"isHidden".equals(fieldName)
                        && !"deleteToken".equals(fieldName)
                        && !"dataVersion".equals(fieldName)
                        && !"createTime".equals(fieldName)
                        && !"updateTime".equals(fieldName)) {
                    // A field counts as changed only when the record's value is non-null and
                    // differs, in line with the selective update, which ignores null fields.
                    method.addBodyLine("if (record." + getterMethod + "() != null && !Objects.equals(record." + getterMethod + "(), aDo." + getterMethod + "())) {");
                    method.addBodyLine("changeDiff.put(\"" + fieldName + "\", new Object[]{aDo." + getterMethod + "(), record." + getterMethod + "()});");
                    method.addBodyLine("}");
                }
            }
            // Every selected row gets an entry, including rows with an empty diff, so the later
            // loop has to check for empty maps.
            method.addBodyLine("diffGroup.put(aDo.getGuid(), changeDiff);");
            method.addBodyLine("}");
        }

        // 设置修改时间和版本
        if (isOptimisticLockEnable(introspectedTable)) {
            method.addBodyLine("// reset data version, with optimistic locking");
            // With locking on, every updated row gets the current epoch milliseconds modulo 1000
            // as its version, a value from 0 to 999; a time ending in 1234 writes 234.
            method.addBodyLine("record.setDataVersion((int) (new Date().getTime() % 1000));");
        }
        // updateByExampleSelective skips null fields, so clearing these keeps the guid, state flags
        // and createTime of the matched rows unchanged. updateTime is always forced to now.
        method.addBodyLine("// It is not supported to directly modify the following columns");
        // These changes are made on the caller's record object, so after the call its guid, state
        // flags, token and createTime are null and its updateTime is the write time; with locking
        // off, a non-null dataVersion in the record is written as given.
        method.addBodyLine("record.setUpdateTime(new Date());");
        method.addBodyLine("record.setGuid(null);");
        method.addBodyLine("record.setIsHidden(null);");
        method.addBodyLine("record.setIsDelete(null);");
        method.addBodyLine("record.setDeleteToken(null);");
        method.addBodyLine("record.setCreateTime(null);");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        // The selective update runs with the guid-list example built above, and its result is the
        // number of rows written.
        method.addBodyLine("int update = " + mapperFieldName + ".updateByExampleSelective(record, example);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        // exampleString adds a where line only when the example reports a where string.
        method.addBodyLine("String exampleString = \"\";");
        method.addBodyLine("if (example.getWhereString() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  where: \" + example.getWhereString();");
        method.addBodyLine("}");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] updateByExampleSelective " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        exampleString +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            // Entries are added per row with action updateByExampleSelective, only when the write
            // changed at least one row and only for rows with a non-empty diff.
            method.addBodyLine("if (update > 0) {");
            method.addBodyLine("for (Map.Entry<Long, Map<String, Object[]>> diffEntry : diffGroup.entrySet()) {");
            method.addBodyLine("if (diffEntry.getValue() != null && !diffEntry.getValue().isEmpty()) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"updateByExampleSelective\", diffEntry.getKey(), diffEntry.getValue());");
            method.addBodyLine("}");
            method.addBodyLine("}");
            method.addBodyLine("}");
        }
        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成deleteById方法
     */
    private void generateDeleteByIdMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                     String modelClassName,
                                     String exampleClassName, String mapperFieldName) {
        // Works on one row found by findAnyById, so valid and trashed rows can be deleted, while a
        // row already marked deleted or a missing one returns 0.
        Method method = new Method("deleteById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType("long"),
                        "id"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType("boolean"),
                        "release"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // 查询未删除记录
        method.addBodyLine(modelClassName + " aDo = findAnyById(id);");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");
        method.addBodyLine("if (release) {");
        // release true removes the row physically by primary key and returns the mapper's count
        // directly, skipping the version check, the slow-query log and the change log.
        method.addBodyLine("return " + mapperFieldName + ".deleteByPrimaryKey(aDo.getGuid());");
        method.addBodyLine("}");

        // 构建更新条件
        method.addBodyLine(exampleClassName + " updateWhere");
        method.addBodyLine("        = new " + exampleClassName + "();");

        if (isOptimisticLockEnable(introspectedTable)) {
            // Without release the row is only marked deleted, under a condition on guid plus its
            // loaded version when locking is on.
            method.addBodyLine("Integer lockDataVersion = aDo.getDataVersion();");
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid())");
            method.addBodyLine("        .andDataVersionEqualTo(lockDataVersion);");
        } else {
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid());");
        }

        // 设置删除标志
        method.addBodyLine("aDo.setDataVersion(aDo.getDataVersion() + 1);");
        // The selective update writes aDo's non-null fields as loaded together with isDelete 1,
        // the incremented version and a new update time.
        method.addBodyLine("aDo.setIsDelete(1);");
        method.addBodyLine("aDo.setUpdateTime(new Date());");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        method.addBodyLine("int update = " + mapperFieldName + ".updateByExampleSelective(aDo, updateWhere);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] deleteById " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            // Change-log action deleteById with an empty diff, recorded only when the update
            // matched a row.
            method.addBodyLine("if (update > 0) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"deleteById\", aDo.getGuid(), new HashMap<>());");
            method.addBodyLine("}");
        }

        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成trashById方法
     */
    private void generateTrashByIdMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                       String modelClassName,
                                       String exampleClassName, String mapperFieldName) {
        // Moves one valid row to trash; the row is read with findAnyById, and the check below
        // stops already trashed rows.
        Method method = new Method("trashById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType("long"),
                        "id"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // 查询未删除记录
        method.addBodyLine(modelClassName + " aDo = findAnyById(id);");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");
        // An already trashed row returns 0 without a write, so trashing twice does not bump the
        // version again.
        method.addBodyLine("if (aDo.getIsHidden() == 1) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");

        // 构建更新条件
        method.addBodyLine(exampleClassName + " updateWhere");
        method.addBodyLine("        = new " + exampleClassName + "();");

        if (isOptimisticLockEnable(introspectedTable)) {
            method.addBodyLine("Integer lockDataVersion = aDo.getDataVersion();");
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid())");
            method.addBodyLine("        .andDataVersionEqualTo(lockDataVersion);");
        } else {
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid());");
        }

        // 设置逻辑删除标志
        method.addBodyLine("aDo.setDataVersion(aDo.getDataVersion() + 1);");
        method.addBodyLine("aDo.setIsHidden(1);");
        // Trashed rows carry their own guid as delete token, guid 1024 giving token 1024, while
        // valid rows carry VALID.
        method.addBodyLine("aDo.setDeleteToken(aDo.getGuid() + \"\");");
        method.addBodyLine("aDo.setUpdateTime(new Date());");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        // Condition and counting follow deleteById; the result is the number of rows written, 0
        // when the version no longer matches.
        method.addBodyLine("int update = " + mapperFieldName + ".updateByExampleSelective(aDo, updateWhere);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] trashById " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            method.addBodyLine("if (update > 0) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"trashById\", aDo.getGuid(), new HashMap<>());");
            method.addBodyLine("}");
        }

        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成recoverById方法
     */
    private void generateRecoverByIdMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                         String modelClassName,
                                         String exampleClassName, String mapperFieldName) {
        // Reverse of trashById: only a trashed row is handled, and a valid or missing row returns
        // 0.
        Method method = new Method("recoverById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType("long"),
                        "id"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // 查询记录, 仅处理逻辑删除的记录
        method.addBodyLine(modelClassName + " aDo = findAnyById(id);");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");
        // A valid row returns 0 without a write, so recovering twice leaves the version unchanged
        // the second time.
        method.addBodyLine("if (aDo.getIsHidden() == 0) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");

        // 构建更新条件
        method.addBodyLine(exampleClassName + " updateWhere");
        method.addBodyLine("        = new " + exampleClassName + "();");

        if (isOptimisticLockEnable(introspectedTable)) {
            method.addBodyLine("Integer lockDataVersion = aDo.getDataVersion();");
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid())");
            method.addBodyLine("        .andDataVersionEqualTo(lockDataVersion);");
        } else {
            method.addBodyLine("updateWhere.createCriteria()");
            method.addBodyLine("        .andGuidEqualTo(aDo.getGuid());");
        }

        // 恢复数据
        method.addBodyLine("aDo.setDataVersion(aDo.getDataVersion() + 1);");
        method.addBodyLine("aDo.setIsHidden(0);");
        // Setting isHidden to 0 and the token back to VALID returns the row to the state insert
        // creates, apart from the incremented version.
        method.addBodyLine("aDo.setDeleteToken(\"VALID\");");
        method.addBodyLine("aDo.setUpdateTime(new Date());");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        method.addBodyLine("int update = " + mapperFieldName + ".updateByExampleSelective(aDo, updateWhere);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] recoverById " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            method.addBodyLine("if (update > 0) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"recoverById\", aDo.getGuid(), new HashMap<>());");
            method.addBodyLine("}");
        }

        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成deleteAll方法
     */
    private void generateDeleteAllMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                         String modelClassName,
                                         String exampleClassName, String mapperFieldName) {
        // deleteAll, trashAll and recoverAll share one pattern: copy the example, add a state
        // filter to each OR'd group, select guids, then update by guid list with a fresh model
        // holding only the fields to change.
        Method method = new Method("deleteAll");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType("boolean"),
                        "release"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("if (release) {");
        // release true deletes physically with the caller's example as given, so no state filter
        // is added and matching rows in any state are removed.
        method.addBodyLine("return " + mapperFieldName + ".deleteByExample(example);");
        method.addBodyLine("}");

        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        // Without release, only trashed rows are marked deleted; a valid row has to be trashed
        // first before this path affects it.
        method.addBodyLine("criteria.andIsDeleteEqualTo(0).andIsHiddenEqualTo(1);");
        method.addBodyLine("}");
        // 查询要删除的记录
        method.addBodyLine("List<Long> guidList = " + mapperFieldName + ".selectPrimaryKeyByExample(example);");
        method.addBodyLine("if (guidList.isEmpty()) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");
        method.addBodyLine("example = new " + exampleClassName + "();");
        method.addBodyLine("example.createCriteria().andGuidIn(guidList);");

        // 准备更新记录
        method.addBodyLine(modelClassName + " " + lowerFirst(modelClassName) + " = new " + modelClassName + "();");

        if (isOptimisticLockEnable(introspectedTable)) {
            method.addBodyLine("// reset data version, with optimistic locking");
            // The update model is a fresh object named after the model with a lower-case first
            // letter, for example user, so only the fields set here are non-null and written; with
            // locking on its version becomes the epoch milliseconds modulo 1000.
            method.addBodyLine(lowerFirst(modelClassName) + ".setDataVersion((int) (new Date().getTime() % 1000));");
        }
        // isDelete 1 marks the rows deleted; isHidden is not set on the update model, so it keeps
        // its stored value.
        method.addBodyLine(lowerFirst(modelClassName) + ".setIsDelete(1);");
        method.addBodyLine(lowerFirst(modelClassName) + ".setUpdateTime(new Date());");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        method.addBodyLine("int update = " + mapperFieldName + ".updateByExampleSelective(" + lowerFirst(modelClassName) + ", example);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] deleteAll " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            method.addBodyLine("if (update > 0) {");
            // Each guid from the pre-select gets its own deleteAll entry with an empty diff, once
            // the write reports at least one row.
            method.addBodyLine("for (Long guid : guidList) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"deleteAll\", guid, new HashMap<>());");
            method.addBodyLine("}");
            method.addBodyLine("}");
        }
        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成trashAll方法
     */
    private void generateTrashAllMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                         String modelClassName,
                                         String exampleClassName, String mapperFieldName) {
        // Trashes the valid rows the example matches, using the same select-guids-then-update
        // steps as deleteAll.
        Method method = new Method("trashAll");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        // The filter isDelete 0 and isHidden 0 limits trashing to valid rows.
        method.addBodyLine("criteria.andIsDeleteEqualTo(0).andIsHiddenEqualTo(0);");
        method.addBodyLine("}");
        // 查询要删除的记录
        method.addBodyLine("List<Long> guidList = " + mapperFieldName + ".selectPrimaryKeyByExample(example);");
        method.addBodyLine("if (guidList.isEmpty()) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");
        method.addBodyLine("example = new " + exampleClassName + "();");
        method.addBodyLine("example.createCriteria().andGuidIn(guidList);");

        // 准备更新记录
        method.addBodyLine(modelClassName + " " + lowerFirst(modelClassName) + " = new " + modelClassName + "();");

        if (isOptimisticLockEnable(introspectedTable)) {
            method.addBodyLine("// reset data version, with optimistic locking");
            method.addBodyLine(lowerFirst(modelClassName) + ".setDataVersion((int) (new Date().getTime() % 1000));");
        }
        method.addBodyLine(lowerFirst(modelClassName) + ".setIsHidden(1);");
        // guidGeneratorCode is evaluated once per call here, so all rows trashed together share
        // one token, unlike trashById, which uses each row's own guid.
        method.addBodyLine(lowerFirst(modelClassName) + ".setDeleteToken(" + guidGeneratorCode + " + \"\");");
        method.addBodyLine(lowerFirst(modelClassName) + ".setUpdateTime(new Date());");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        method.addBodyLine("int update = " + mapperFieldName + ".updateByExampleSelective(" + lowerFirst(modelClassName) + ", example);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] trashAll " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            method.addBodyLine("if (update > 0) {");
            method.addBodyLine("for (Long guid : guidList) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"trashAll\", guid, new HashMap<>());");
            method.addBodyLine("}");
            method.addBodyLine("}");
        }
        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成recoverAll方法
     */
    private void generateRecoverAllMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                        String modelClassName,
                                        String exampleClassName, String mapperFieldName) {
        // Recovers the trashed rows the example matches, with the same select-guids-then-update
        // steps as deleteAll.
        Method method = new Method("recoverAll");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        // The filter isDelete 0 and isHidden 1 excludes valid and deleted rows from recovery.
        method.addBodyLine("criteria.andIsDeleteEqualTo(0).andIsHiddenEqualTo(1);");
        method.addBodyLine("}");
        // 查询要恢复的记录
        method.addBodyLine("List<Long> guidList = " + mapperFieldName + ".selectPrimaryKeyByExample(example);");
        method.addBodyLine("if (guidList.isEmpty()) {");
        method.addBodyLine("return 0;");
        method.addBodyLine("}");
        method.addBodyLine("example = new " + exampleClassName + "();");
        method.addBodyLine("example.createCriteria().andGuidIn(guidList);");

        // 准备更新记录
        method.addBodyLine(modelClassName + " " + lowerFirst(modelClassName) + " = new " + modelClassName + "();");

        if (isOptimisticLockEnable(introspectedTable)) {
            method.addBodyLine("// reset data version, with optimistic locking");
            method.addBodyLine(lowerFirst(modelClassName) + ".setDataVersion((int) (new Date().getTime() % 1000));");
        }
        method.addBodyLine(lowerFirst(modelClassName) + ".setIsHidden(0);");
        // The token goes back to VALID for all matched rows, as recoverById does for one.
        method.addBodyLine(lowerFirst(modelClassName) + ".setDeleteToken(\"VALID\");");
        method.addBodyLine(lowerFirst(modelClassName) + ".setUpdateTime(new Date());");

        // 执行更新
        method.addBodyLine("long startTime = new Date().getTime();");
        method.addBodyLine("int update = " + mapperFieldName + ".updateByExampleSelective(" + lowerFirst(modelClassName) + ", example);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] recoverAll " + modelClassName + " long time\" +");
        method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
        method.addBodyLine("        \"\\n\\t|->  use time: \" + useTime + \"ms\" +");
        method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
        method.addBodyLine(");");
        method.addBodyLine("}");

        // 记录变更日志
        if (isChangeLogEnable(introspectedTable)) {
            method.addBodyLine("if (update > 0) {");
            method.addBodyLine("for (Long guid : guidList) {");
            method.addBodyLine(changeLogContextClassName + ".addLog(\"" + tableName + "\",");
            method.addBodyLine("        \"recoverAll\", guid, new HashMap<>());");
            method.addBodyLine("}");
            method.addBodyLine("}");
        }
        method.addBodyLine("return update;");

        implClass.addMethod(method);
    }

    /**
     * 生成findOne方法
     */
    private void generateFindOneMethod(TopLevelClass implClass, String tableName, String modelClassName, String exampleClassName) {
        // Delegates to getList on a copy set with usePage(1, 1), so the same state filters apply
        // and the caller's example keeps its own paging.
        Method method = new Method("findOne");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("example.usePage(1, 1);");
        method.addBodyLine("List<" + modelClassName + "> dataList = getList(example);");
        method.addBodyLine("if (dataList != null && !dataList.isEmpty()) {");
        method.addBodyLine("return dataList.get(0);");
        method.addBodyLine("}");
        // An empty or null list yields null rather than an exception.
        method.addBodyLine("return null;");

        implClass.addMethod(method);
    }

    /**
     * 生成getList方法
     */
    private void generateGetListMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                      String modelClassName,
                                      String exampleClassName, String mapperFieldName,
                                      boolean hasBLOBColumns) {
        // Reads rows with a state filter chosen by the example's result flags; on tables with BLOB
        // columns, paged reads take two queries.
        Method method = new Method("getList");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        // isResultTrash is checked before isResultValid, so with both set trashed rows are
        // returned; with neither set, valid and trashed rows are returned and only deleted rows
        // are dropped.
        method.addBodyLine("if (example.isResultTrash()) {");
        method.addBodyLine("criteria.andIsHiddenEqualTo(1)");
        method.addBodyLine("        .andIsDeleteEqualTo(0);");
        method.addBodyLine("} else if (example.isResultValid()) {");
        method.addBodyLine("criteria.andIsHiddenEqualTo(0)");
        method.addBodyLine("        .andIsDeleteEqualTo(0);");
        method.addBodyLine("} else {");
        method.addBodyLine("criteria.andIsDeleteEqualTo(0);");
        method.addBodyLine("}");
        method.addBodyLine("}");
        method.addBodyLine("List<" + modelClassName + "> result = null;");
        method.addBodyLine("long startTime = new Date().getTime();");
        if (hasBLOBColumns) {
            // The two-query path runs only when both rows and offset are set: the page of guids is
            // selected first and the full rows are then loaded by guid list.
            method.addBodyLine("if (example.getRows() != null && example.getOffset() != null) {");
            // The guid select uses the filtered example with its paging settings.
            method.addBodyLine("List<Long> primaryKeyList = " + mapperFieldName + ".selectPrimaryKeyByExample(example);");
            method.addBodyLine("if (primaryKeyList == null || primaryKeyList.isEmpty()) {");
            method.addBodyLine("return new ArrayList<>();");
            method.addBodyLine("}");
            // The first query gets its own slow-query check, with the example's where, order by
            // and limit in the message.
            method.addBodyLine("long findPrimaryKeyTime = new Date().getTime() - startTime;");
            method.addBodyLine("if (findPrimaryKeyTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
            method.addBodyLine("String exampleString = \"\";");
            method.addBodyLine("if (example.getWhereString() != null) {");
            method.addBodyLine("exampleString += \"\\n\\t|->  where: \" + example.getWhereString();");
            method.addBodyLine("}");
            method.addBodyLine("if (example.getOrderByClause() != null) {");
            method.addBodyLine("exampleString += \"\\n\\t|->  order by: \" + example.getOrderByClause();");
            method.addBodyLine("}");
            method.addBodyLine("if (example.getLimitString() != null) {");
            method.addBodyLine("exampleString += \"\\n\\t|->  limit: \" + example.getLimitString();");
            method.addBodyLine("}");
            method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] select " + modelClassName + " list primary key long time\" +");
            method.addBodyLine("        \"\\n\\t|->  table name: " + tableName + "\" +");
            method.addBodyLine("        \"\\n\\t|->  use time: \" + findPrimaryKeyTime + \"ms\" +");
            method.addBodyLine("        exampleString +");
            method.addBodyLine("        \"\\n\\t|-----------------------------------\"");
            method.addBodyLine(");");
            method.addBodyLine("}");
            method.addBodyLine("// reset start time");
            // startTime is reset so the final check times only the second query.
            method.addBodyLine("startTime = new Date().getTime();");
            method.addBodyLine("String oldOrderByClause = example.getOrderByClause();");
            method.addBodyLine("Boolean withBLOBsFlag = example.isWithBLOBs();");
            // The second example keeps the ordering and the WithBLOBs flag but sets no paging,
            // since the guid list already holds the page.
            method.addBodyLine("example = new " + exampleClassName + "();");
            method.addBodyLine("example.createCriteria().andGuidIn(primaryKeyList);");
            method.addBodyLine("example.setOrderByClause(oldOrderByClause);");
            method.addBodyLine("example.setWithBLOBs(withBLOBsFlag);");
            method.addBodyLine("}");
            // isWithBLOBs picks between the two mapper selects per call, for paged and unpaged
            // examples alike.
            method.addBodyLine("if (example.isWithBLOBs()) {");
            method.addBodyLine("result = " + mapperFieldName + ".selectByExampleWithBLOBs(example);");
            method.addBodyLine("} else {");
            method.addBodyLine("result = " + mapperFieldName + ".selectByExample(example);");
            method.addBodyLine("}");
        } else {
            // Tables without BLOB columns use one plain select with the filtered, possibly paged
            // example.
            method.addBodyLine("result = " + mapperFieldName + ".selectByExample(example);");
        }
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("String exampleString = \"\";");
        method.addBodyLine("if (example.getWhereString() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  where: \" + example.getWhereString();");
        method.addBodyLine("}");
        method.addBodyLine("if (example.getOrderByClause() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  order by: \" + example.getOrderByClause();");
        method.addBodyLine("}");
        method.addBodyLine("if (example.getLimitString() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  limit: \" + example.getLimitString();");
        method.addBodyLine("}");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] select " + modelClassName + " list long time\" +");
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
     * 生成count方法
     */
    private void generateCountMethod(TopLevelClass implClass, String tableName, IntrospectedTable introspectedTable,
                                    String modelClassName,
                                    String exampleClassName, String mapperFieldName) {
        // Counts rows with the same state filter as getList, so count and getList agree on the
        // rows for one example.
        Method method = new Method("count");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("long"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("// clone new example");
        method.addBodyLine("example = example.cloneExample();");
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        method.addBodyLine("if (example.isResultTrash()) {");
        method.addBodyLine("criteria.andIsHiddenEqualTo(1)");
        method.addBodyLine("        .andIsDeleteEqualTo(0);");
        method.addBodyLine("} else if (example.isResultValid()) {");
        method.addBodyLine("criteria.andIsHiddenEqualTo(0)");
        method.addBodyLine("        .andIsDeleteEqualTo(0);");
        method.addBodyLine("} else {");
        method.addBodyLine("criteria.andIsDeleteEqualTo(0);");
        method.addBodyLine("}");
        method.addBodyLine("}");
        method.addBodyLine("long startTime = new Date().getTime();");
        method.addBodyLine("long count = " + mapperFieldName + ".countByExample(example);");
        method.addBodyLine("long useTime = new Date().getTime() - startTime;");
        method.addBodyLine("if (useTime > " + getSlowQueryLoggerTime(introspectedTable) + ") {");
        method.addBodyLine("String exampleString = \"\";");
        method.addBodyLine("if (example.getWhereString() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  where: \" + example.getWhereString();");
        method.addBodyLine("}");
        // The slow-query message lists where and order by but not the limit, unlike the getList
        // messages.
        method.addBodyLine("if (example.getOrderByClause() != null) {");
        method.addBodyLine("exampleString += \"\\n\\t|->  order by: \" + example.getOrderByClause();");
        method.addBodyLine("}");
        method.addBodyLine("LOGGER." + getSlowQueryLoggerLevel(introspectedTable) + "(\"[SQL] select " + modelClassName + " count long time\" +");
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
     * 生成countWithPage方法
     */
    private void generateCountWithPageMethod(TopLevelClass implClass, String tableName, String modelClassName,
                                           String exampleClassName, String mapperFieldName) {
        // Has no timing or logging of its own; the count method it delegates to does both and also
        // copies the example.
        Method method = new Method("countWithPage");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("long"));
        method.addParameter(
                new Parameter(
                        new FullyQualifiedJavaType(exampleClassName),
                        "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine("// When not paginated, the count query returns 0 to avoid unnecessary queries");
        // count runs only when both rows and offset are set; otherwise 0L is returned without a
        // query.
        method.addBodyLine("if (example.getRows() != null && example.getOffset() != null) {");
        method.addBodyLine("return count(example);");
        method.addBodyLine("}");
        method.addBodyLine("return 0L;");

        implClass.addMethod(method);
    }

    /**
     * 首字母大写
     */
    private String upperFirst(String str) {
        // Null and empty strings come back unchanged; otherwise only the first character changes,
        // for example userName gives UserName.
        if (str == null || str.isEmpty()) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
    
    /**
     * 首字母小写
     */
    private String lowerFirst(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // Used for the mapper field and the update model variable, for example UserMapper gives
        // userMapper and User gives user.
        return str.substring(0, 1).toLowerCase() + str.substring(1);
    }
}
