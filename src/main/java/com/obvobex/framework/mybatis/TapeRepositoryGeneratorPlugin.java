/*
 * Extends MyBatis Generator so that every introspected table that is not a view also gets a
 * repository interface and an implementation class, built on the model, example and mapper types
 * the generator produces. setProperties replaces the package and path defaults, and setContext
 * creates the formatter that both outputs use. contextGenerateAdditionalJavaFiles derives the type
 * names from the table's domain object name, builds the interface and the class through the
 * generate* helpers, and returns them for the generator to write. The implementation bodies are
 * emitted as text and keep soft-delete state in isDelete, isHidden and deleteToken: valid means
 * not deleted and not hidden, trash means hidden but not deleted. The by-id and single-row finders
 * build on getValidList and getTrashList.
 */
package com.obvobex.framework.mybatis;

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
import org.mybatis.generator.internal.util.StringUtility;

/**
 * MyBatis自动生成工具扩展插件 - 为每张表生成仓储接口和仓储实现类
 */
public class TapeRepositoryGeneratorPlugin extends PluginAdapter {
    // 默认配置（可通过插件属性覆盖）
    private String facadeRepositoryPackage = "com.obvobex.platform.application.facade.repository";
    /**
     * Package of the generated ...RepositoryImpl classes. The interfaces go to
     * facadeRepositoryPackage, and each implementation imports and implements its interface from
     * there, so the two values must name the packages the output is compiled in.
     */
    private String domainRepositoryPackage = "com.obvobex.platform.application.domain.repository";
    /**
     * Package where the generated model and Example classes are expected. Both the interface and
     * the implementation import them from here and then use them by simple name.
     */
    private String modelPackage = "com.obvobex.platform.application.database.model";
    /**
     * Package of the generated mapper interfaces, used for the type of the implementation's mapper
     * field and for its import.
     */
    private String mapperPackage = "com.obvobex.platform.application.database.mapper";
    /**
     * Base directory for all generated repository files. contextGenerateAdditionalJavaFiles also
     * checks this path to decide whether the files are written to disk directly.
     */
    private String targetProject = "src/main/java";
    /**
     * Comma-separated table-name prefixes that mark a table as a view, compared in upper case. A
     * table matching any prefix gets no repository files.
     */
    private String viewKeyWords = "VIEW_,V_";
    /**
     * Created in setContext and shared by the returned GeneratedJavaFile objects and by
     * generateJavaFileToDisk; it stays null until setContext has run.
     */
    private JavaFormatter javaFormatter;

    /**
     * The formatter gets the same context as the plugin itself, and super.setContext runs first so
     * the plugin's own context is set before the formatter is built.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        javaFormatter = new DefaultJavaFormatter();
        javaFormatter.setContext(context);
    }

    /**
     * Accepts every configuration and adds no warnings, so any property left out simply keeps its
     * default.
     */
    @Override
    public boolean validate(List<String> warnings) {
        return true;
    }

    /**
     * Each of the six properties replaces its default only when it is present and non-empty; a
     * blank entry keeps the built-in value. Only viewKeyWords is upper-cased here, while package
     * names and the target path are used exactly as given.
     */
    @Override
    public void setProperties(Properties properties) {
        super.setProperties(properties);
        // 从配置文件读取参数（若没有则使用默认值）
        if (StringUtility.stringHasValue(properties.getProperty("facadeRepositoryPackage"))) {
            this.facadeRepositoryPackage = properties.getProperty("facadeRepositoryPackage");
        }
        if (StringUtility.stringHasValue(properties.getProperty("domainRepositoryPackage"))) {
            this.domainRepositoryPackage = properties.getProperty("domainRepositoryPackage");
        }
        if (StringUtility.stringHasValue(properties.getProperty("modelPackage"))) {
            this.modelPackage = properties.getProperty("modelPackage");
        }
        if (StringUtility.stringHasValue(properties.getProperty("mapperPackage"))) {
            this.mapperPackage = properties.getProperty("mapperPackage");
        }
        if (StringUtility.stringHasValue(properties.getProperty("targetProject"))) {
            this.targetProject = properties.getProperty("targetProject");
        }
        if (StringUtility.stringHasValue(properties.getProperty("viewKeyWords"))) {
            this.viewKeyWords = properties.getProperty("viewKeyWords").toUpperCase();
        }
    }

    /**
     * Runs once per table. For a domain object named User it produces IUserRepository and
     * UserRepositoryImpl, which refer to UserExample and UserMapper. A view returns an empty list,
     * so no extra file is generated for it.
     */
    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        List<GeneratedJavaFile> generatedJavaFiles = new ArrayList<>();
        // The introspected name is upper-cased so that prefix matching ignores case: a table named
        // v_orders becomes V_ORDERS, starts with V_, and is treated as a view.
        String tableName = introspectedTable.getFullyQualifiedTable().getIntrospectedTableName().toUpperCase();
        if (isViewTable(tableName)) {
            return generatedJavaFiles;
        }
        // 获取动态参数
        String domainObjectName = introspectedTable.getFullyQualifiedTable().getDomainObjectName();
        // All four names are derived from the domain object name and must match the classes the
        // generator creates for the model, example and mapper. The generated code refers to those
        // classes by these names only.
        String exampleClassName = domainObjectName + "Example";
        String mapperClassName = domainObjectName + "Mapper";
        String repositoryInterfaceName = "I" + domainObjectName + "Repository";
        String repositoryImplName = domainObjectName + "RepositoryImpl";

        // 判断是否为带二进制字段表（影响方法生成）
        boolean hasBLOBColumns = hasBLOBColumns(introspectedTable);

        // 1. 生成仓储接口（IXxxRepository.java）
        Interface repositoryInterface = generateRepositoryInterface(
            repositoryInterfaceName,
            domainObjectName,
            exampleClassName
        );
        // The returned files are written by MyBatis Generator to targetProject under each type's
        // package. The same content is written directly below only when targetProject is missing.
        GeneratedJavaFile interfaceFile = new GeneratedJavaFile(
            repositoryInterface,
            targetProject,
            "UTF-8",
            javaFormatter
        );
        generatedJavaFiles.add(interfaceFile);

        // 2. 生成仓储实现类（XxxRepositoryImpl.java）
        TopLevelClass repositoryImpl = generateRepositoryImpl(repositoryImplName,
            repositoryInterfaceName,
            domainObjectName,
            exampleClassName,
            mapperClassName,
            introspectedTable,
            hasBLOBColumns);
        // Both files share one targetProject and UTF-8 encoding. Each type's package decides its
        // subdirectory, so the interface and the implementation can land in different directories
        // under the same root.
        GeneratedJavaFile implFile = new GeneratedJavaFile(
                repositoryImpl,
                targetProject,
                "UTF-8",
                javaFormatter
        );
        generatedJavaFiles.add(implFile);

        // 主动将文件写入到指定目录
        // MyBatis Generator writes the returned files by its own overwrite rule, but refuses a
        // targetProject folder that does not exist. Only then are they written directly too.
        if (!new File(targetProject).isDirectory()) {
            // The interface goes under facadeRepositoryPackage and the class under
            // domainRepositoryPackage, matching the packages given to them when they were built.
            // generateJavaFileToDisk creates any missing directories on the way.
            generateJavaFileToDisk(repositoryInterface, facadeRepositoryPackage);
            generateJavaFileToDisk(repositoryImpl, domainRepositoryPackage);
        }

        // The same list is returned whether or not the direct write above ran.
        return generatedJavaFiles;
    }

    /**
     * 判断当前表是否为视图表
     */
    private boolean isViewTable(String tableName) {
        // An empty keyword list marks no table as a view. Each keyword is trimmed and upper-cased
        // again, so a hand-written entry like " v_ " still becomes V_ and matches a table named
        // V_USER.
        if (StringUtility.stringHasValue(viewKeyWords)) {
            String[] keywords = viewKeyWords.split(",");
            for (String keyword : keywords) {
                // A keyword is a name prefix: with the default "VIEW_,V_", a table named "DEV_LOG"
                // is not a view. An empty entry, as in "A,,B", matches no table.
                String prefix = keyword.trim().toUpperCase();
                if (!prefix.isEmpty() && tableName.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 生成仓储接口（定义通用CRUD规范）
     */
    private Interface generateRepositoryInterface(String interfaceName, String modelClassName, String exampleClassName) {
        // 指定接口所属包
        Interface repositoryInterface = new Interface(facadeRepositoryPackage + "." + interfaceName);
        repositoryInterface.setVisibility(JavaVisibility.PUBLIC); // 接口默认public，显式声明更清晰

        // 添加导入依赖
        repositoryInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));
        // The method signatures below name the model and example types by simple name only, so
        // these two imports are what let the generated interface compile. List covers the return
        // types of getValidList and getTrashList.
        repositoryInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));
        repositoryInterface.addImportedType(new FullyQualifiedJavaType("java.util.List"));

        // 驼峰命名的Example变量
        String exampleParamName = lowerFirst(exampleClassName);

        // 1. trashById
        Method trashByIdMethod = new Method("trashById");
        // Every interface method is declared the same way: public, abstract, throwing Throwable,
        // with id as a primitive long and the list, count and batch methods taking the example.
        // generateRepositoryImpl must emit a method with the same name and parameter types for
        // each one, because the class implements this interface.
        trashByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        trashByIdMethod.setReturnType(new FullyQualifiedJavaType("int"));
        trashByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        trashByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        trashByIdMethod.setAbstract(true); // 接口方法默认抽象，显式声明更清晰
        repositoryInterface.addMethod(trashByIdMethod);

        // 2. trashAll
        Method trashAllMethod = new Method("trashAll");
        trashAllMethod.setVisibility(JavaVisibility.PUBLIC);
        trashAllMethod.setReturnType(new FullyQualifiedJavaType("int"));
        // The parameter name comes from lowerFirst, so UserExample gives userExample. The
        // implementation may use a different name without breaking the override.
        trashAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        trashAllMethod.addException(new FullyQualifiedJavaType("Throwable"));
        trashAllMethod.setAbstract(true);
        repositoryInterface.addMethod(trashAllMethod);

        // 3. deleteById
        Method deleteByIdMethod = new Method("deleteById");
        deleteByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        deleteByIdMethod.setReturnType(new FullyQualifiedJavaType("int"));
        deleteByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        // release chooses between removing the row physically and only marking it deleted;
        // generateDeleteByIdMethod emits both paths.
        deleteByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("boolean"), "release"));
        deleteByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        deleteByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(deleteByIdMethod);

        // 4. deleteAll
        Method deleteAllMethod = new Method("deleteAll");
        deleteAllMethod.setVisibility(JavaVisibility.PUBLIC);
        deleteAllMethod.setReturnType(new FullyQualifiedJavaType("int"));
        deleteAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        deleteAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType("boolean"), "release"));
        deleteAllMethod.addException(new FullyQualifiedJavaType("Throwable"));
        deleteAllMethod.setAbstract(true);
        repositoryInterface.addMethod(deleteAllMethod);

        // 5. recoverById
        Method recoverByIdMethod = new Method("recoverById");
        recoverByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        recoverByIdMethod.setReturnType(new FullyQualifiedJavaType("int"));
        recoverByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        // recoverById takes only an id and undoes trashById for that row.
        recoverByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        recoverByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(recoverByIdMethod);

        // 6. recoverAll
        Method recoverAllMethod = new Method("recoverAll");
        recoverAllMethod.setVisibility(JavaVisibility.PUBLIC);
        recoverAllMethod.setReturnType(new FullyQualifiedJavaType("int"));
        recoverAllMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        recoverAllMethod.addException(new FullyQualifiedJavaType("Throwable"));
        recoverAllMethod.setAbstract(true);
        repositoryInterface.addMethod(recoverAllMethod);

        // 7. findNoWhereById
        Method findNoWhereByIdMethod = new Method("findNoWhereById");
        findNoWhereByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        // The return type is the model's simple name, which the import added above resolves.
        findNoWhereByIdMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findNoWhereByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        findNoWhereByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findNoWhereByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(findNoWhereByIdMethod);

        // 8. findValidById
        Method findValidByIdMethod = new Method("findValidById");
        findValidByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        findValidByIdMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findValidByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        findValidByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findValidByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(findValidByIdMethod);

        // 9. findTrashById
        Method findTrashByIdMethod = new Method("findTrashById");
        findTrashByIdMethod.setVisibility(JavaVisibility.PUBLIC);
        findTrashByIdMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findTrashByIdMethod.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        findTrashByIdMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findTrashByIdMethod.setAbstract(true);
        repositoryInterface.addMethod(findTrashByIdMethod);

        // 10. findValidOne
        Method findValidOneMethod = new Method("findValidOne");
        findValidOneMethod.setVisibility(JavaVisibility.PUBLIC);
        // findValidOne and findTrashOne return a single row, or null when nothing matches, as
        // built by their generators.
        findValidOneMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findValidOneMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        findValidOneMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findValidOneMethod.setAbstract(true);
        repositoryInterface.addMethod(findValidOneMethod);

        // 11. findTrashOne
        Method findTrashOneMethod = new Method("findTrashOne");
        findTrashOneMethod.setVisibility(JavaVisibility.PUBLIC);
        findTrashOneMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findTrashOneMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        findTrashOneMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findTrashOneMethod.setAbstract(true);
        repositoryInterface.addMethod(findTrashOneMethod);

        // 12. getValidList
        Method getValidListMethod = new Method("getValidList");
        getValidListMethod.setVisibility(JavaVisibility.PUBLIC);
        // The generic return type is written as one string, such as List<User> for a model named
        // User.
        getValidListMethod.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        getValidListMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        getValidListMethod.addException(new FullyQualifiedJavaType("Throwable"));
        getValidListMethod.setAbstract(true);
        repositoryInterface.addMethod(getValidListMethod);

        // 13. getTrashList
        Method getTrashListMethod = new Method("getTrashList");
        getTrashListMethod.setVisibility(JavaVisibility.PUBLIC);
        getTrashListMethod.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        getTrashListMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        getTrashListMethod.addException(new FullyQualifiedJavaType("Throwable"));
        getTrashListMethod.setAbstract(true);
        repositoryInterface.addMethod(getTrashListMethod);

        // 14. countByValid
        Method countByValidMethod = new Method("countByValid");
        countByValidMethod.setVisibility(JavaVisibility.PUBLIC);
        // Counts are declared long, and the implementation returns the mapper's countByExample
        // result directly.
        countByValidMethod.setReturnType(new FullyQualifiedJavaType("long"));
        countByValidMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        countByValidMethod.addException(new FullyQualifiedJavaType("Throwable"));
        countByValidMethod.setAbstract(true);
        repositoryInterface.addMethod(countByValidMethod);

        // 15. countByTrash
        Method countByTrashMethod = new Method("countByTrash");
        countByTrashMethod.setVisibility(JavaVisibility.PUBLIC);
        countByTrashMethod.setReturnType(new FullyQualifiedJavaType("long"));
        countByTrashMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        countByTrashMethod.addException(new FullyQualifiedJavaType("Throwable"));
        countByTrashMethod.setAbstract(true);
        repositoryInterface.addMethod(countByTrashMethod);

        // 16. insert
        Method insertMethod = new Method("insert");
        insertMethod.setVisibility(JavaVisibility.PUBLIC);
        // insert returns the stored model object rather than a row count. update and the delete,
        // trash and recover methods return int counts instead.
        insertMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        insertMethod.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        insertMethod.addException(new FullyQualifiedJavaType("Throwable"));
        insertMethod.setAbstract(true);
        repositoryInterface.addMethod(insertMethod);

        // 17. update
        Method updateMethod = new Method("update");
        updateMethod.setVisibility(JavaVisibility.PUBLIC);
        // update returns the number of rows changed, which is 0 when the optimistic version check
        // in the implementation matches no row.
        updateMethod.setReturnType(new FullyQualifiedJavaType("int"));
        updateMethod.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        updateMethod.addException(new FullyQualifiedJavaType("Throwable"));
        updateMethod.setAbstract(true);
        repositoryInterface.addMethod(updateMethod);

        // The interface declares seventeen methods, one for each generate*Method call in
        // generateRepositoryImpl.
        return repositoryInterface;
    }

    /**
     * 生成仓储实现类（实现通用CRUD，关联单一Mapper）
     */
    private TopLevelClass generateRepositoryImpl(String implClassName,
                                                 String interfaceName,
                                                 String modelClassName,
                                                 String exampleClassName,
                                                 String mapperClassName,
                                                 IntrospectedTable introspectedTable,
                                                 boolean hasBLOBColumns) {
        // 指定实现类所属包（存放在仓储包domainRepositoryPackage）
        TopLevelClass implClass = new TopLevelClass(domainRepositoryPackage + "." + implClassName);
        implClass.setVisibility(JavaVisibility.PUBLIC);
        implClass.addAnnotation("@SuppressWarnings(\"DuplicatedCode\")");
        // Both annotations are added as raw text; the import that resolves @Repository comes from
        // addImportPackages.
        implClass.addAnnotation("@Repository");

        // 1. 添加导入依赖
        addImportPackages(implClass, modelClassName, exampleClassName, mapperClassName, interfaceName);

        // 2. 实现对应接口
        FullyQualifiedJavaType superInterface = new FullyQualifiedJavaType(facadeRepositoryPackage + "." + interfaceName);
        // The super interface is given by its fully qualified name, and addImportPackages also
        // adds its import.
        implClass.addSuperInterface(superInterface);

        // 3. 添加LOGGER字段
        Field loggerField = new Field("LOGGER", new FullyQualifiedJavaType("org.slf4j.Logger"));
        loggerField.setVisibility(JavaVisibility.PRIVATE);
        loggerField.setStatic(true);
        loggerField.setFinal(true);
        // The initializer is raw text such as Tape.getLogger(UserRepositoryImpl.class). LOGGER is
        // used only by the generated insert when a write fails.
        loggerField.setInitializationString("Tape.getLogger(" + implClassName + ".class)");
        implClass.addField(loggerField);

        // 4. 添加Mapper依赖字段（注入单一Mapper）
        String mapperFieldName = lowerFirst(mapperClassName);
        // The field name is lowerFirst of the mapper class, for example userMapper for UserMapper.
        // The same name is passed to every generator that calls the mapper, so all body lines
        // refer to this field, and @Resource has the container inject it.
        Field mapperField = new Field(mapperFieldName, new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));
        mapperField.setVisibility(JavaVisibility.PRIVATE);
        mapperField.addAnnotation("@Resource");
        implClass.addField(mapperField);

        // 5. 按顺序生成各个方法
        generateFindNoWhereByIdMethod(implClass, modelClassName, exampleClassName);
        generateFindValidByIdMethod(implClass, modelClassName, exampleClassName);
        generateFindTrashByIdMethod(implClass, modelClassName, exampleClassName);
        generateInsertMethod(implClass, modelClassName, mapperFieldName, introspectedTable);
        // hasBLOBColumns selects updateByExampleWithBLOBs here and the WithBLOBs select in the two
        // list methods. The remaining generated methods use mapper calls that are the same either
        // way.
        generateUpdateMethod(implClass, modelClassName, exampleClassName, mapperFieldName, introspectedTable, hasBLOBColumns);
        generateDeleteByIdMethod(implClass, modelClassName, mapperFieldName);
        generateDeleteAllMethod(implClass, modelClassName, exampleClassName, mapperFieldName);
        generateTrashByIdMethod(implClass, modelClassName, mapperFieldName);
        generateTrashAllMethod(implClass, modelClassName, exampleClassName, mapperFieldName);
        generateRecoverByIdMethod(implClass, modelClassName, mapperFieldName);
        generateRecoverAllMethod(implClass, modelClassName, exampleClassName, mapperFieldName);
        generateFindValidOneMethod(implClass, modelClassName, exampleClassName);
        generateFindTrashOneMethod(implClass, modelClassName, exampleClassName);
        generateGetValidListMethod(implClass, modelClassName, exampleClassName, mapperFieldName, hasBLOBColumns);
        generateGetTrashListMethod(implClass, modelClassName, exampleClassName, mapperFieldName, hasBLOBColumns);
        generateCountByValidMethod(implClass, exampleClassName, mapperFieldName);
        generateCountByTrashMethod(implClass, exampleClassName, mapperFieldName);

        return implClass;
    }

    /**
     * 主动将生成的Java接口写入到指定目录
     */
    private void generateJavaFileToDisk(Interface intf, String packageName) {
        // The package name becomes a path under targetProject, so com.a.repository turns into
        // com/a/repository on Unix. The file is named after the type's short name, and Files.write
        // with no options replaces any existing file.
        try {
            // 转换包名为目录路径
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(targetProject, packagePath);

            // 创建目录
            if (!targetDir.exists()) {
                // mkdirs creates every missing parent directory; false means the directory could
                // not be made. The RuntimeException raised here is wrapped again by the catch
                // below, together with the type name.
                if (!targetDir.mkdirs()) {
                    throw new RuntimeException("创建目录失败：" + targetDir.getAbsolutePath());
                }
            }

            // 构建Java文件路径
            String className = intf.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");

            // 生成Java源文件内容
            String content = javaFormatter.getFormattedContent(intf);

            // 写入文件
            Files.write(javaFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
            // Progress goes to standard output, not to the generator's warnings list.
            System.out.println("成功生成接口文件：" + javaFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including an IOException from the write, stops generation as an
            // unchecked exception that names the interface.
            throw new RuntimeException("生成Repository接口失败：" + intf.getType().getShortName(), e);
        }
    }

    /**
     * 主动将生成的Java类写入到指定目录
     */
    private void generateJavaFileToDisk(TopLevelClass clazz, String packageName) {
        // Follows the same steps as the Interface overload but for the implementation class; only
        // the formatted content and the messages differ.
        try {
            // 转换包名为目录路径
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(targetProject, packagePath);

            // 创建目录
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    throw new RuntimeException("创建目录失败：" + targetDir.getAbsolutePath());
                }
            }

            // 构建Java文件路径
            String className = clazz.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");

            // 生成Java源文件内容
            String content = javaFormatter.getFormattedContent(clazz);

            // 写入文件
            Files.write(javaFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
            System.out.println("成功生成实现类文件：" + javaFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure ends generation as an unchecked exception that names the implementation
            // class.
            throw new RuntimeException("生成Repository实现类失败：" + clazz.getType().getShortName(), e);
        }
    }

    /**
     * 判断表是否存在二进制字段（BLOB/CLOB）
     */
    private boolean hasBLOBColumns(IntrospectedTable introspectedTable) {
        // Stops at the first BLOB column; a table with none, or with no columns at all, returns
        // false.
        for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
            if (column.isBLOBColumn()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加需要导入的包
     */
    private void addImportPackages(TopLevelClass implClass,
                                   String modelClassName,
                                   String exampleClassName,
                                   String mapperClassName,
                                   String interfaceName) {
        // 工具类导入
        implClass.addImportedType(new FullyQualifiedJavaType("com.obvobex.framework.tape.Tape"));
        // Body lines are plain text, so the generator cannot see which types they use. Every type
        // named in a generated body, such as SnowflakeUtil, Date or ArrayList, needs its import
        // here, or the output will not compile.
        implClass.addImportedType(new FullyQualifiedJavaType("com.obvobex.framework.tape.modules.utils.SnowflakeUtil"));

        // 框架枚举和常量导入
        implClass.addImportedType(new FullyQualifiedJavaType("com.obvobex.framework.tape.modules.crud.DatabaseCommonDataIsDeleteEnum"));
        // These framework types supply the isDelete and isHidden values that every body writes or
        // filters on, and the error constants thrown by insert and update.
        implClass.addImportedType(new FullyQualifiedJavaType("com.obvobex.framework.tape.modules.crud.DatabaseCommonDataIsHiddenEnum"));
        implClass.addImportedType(new FullyQualifiedJavaType("com.obvobex.framework.tape.modules.crud.DatabaseErrorConstants"));

        // Mapper接口导入
        implClass.addImportedType(new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));

        // 模型类导入
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));

        // 仓储接口导入
        implClass.addImportedType(new FullyQualifiedJavaType(facadeRepositoryPackage + "." + interfaceName));

        // 第三方框架导入
        implClass.addImportedType(new FullyQualifiedJavaType("org.slf4j.Logger"));
        // Spring's Repository and the javax Resource annotation resolve the raw annotation text
        // added to the class and to the mapper field.
        implClass.addImportedType(new FullyQualifiedJavaType("org.springframework.stereotype.Repository"));
        implClass.addImportedType(new FullyQualifiedJavaType("javax.annotation.Resource"));

        // 集合和日期类导入
        implClass.addImportedType(new FullyQualifiedJavaType("java.util.ArrayList"));
        implClass.addImportedType(new FullyQualifiedJavaType("java.util.Date"));
        // java.util.List is needed both for the return types and for the List<Long> of keys in the
        // two list methods.
        implClass.addImportedType(new FullyQualifiedJavaType("java.util.List"));
    }

    /**
     * 生成findNoWhereById方法
     */
    private void generateFindNoWhereByIdMethod(TopLevelClass implClass, String modelClassName, String exampleClassName) {
        // Looks in the valid set first and then in the trash set. Both sets require isDelete NONE,
        // so a row marked deleted still yields null here.
        Method method = new Method("findNoWhereById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine(modelClassName + " aDo = findValidById(id);");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("    aDo = findTrashById(id);");
        method.addBodyLine("}");
        method.addBodyLine("return aDo;");

        implClass.addMethod(method);
    }

    /**
     * 生成findValidById方法
     */
    private void generateFindValidByIdMethod(TopLevelClass implClass, String modelClassName, String exampleClassName) {
        // Builds a fresh example on the guid column and hands it to findValidOne, which adds the
        // paging and the validity filter. The model therefore needs a guid property whose criteria
        // offer andGuidEqualTo.
        Method method = new Method("findValidById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine(exampleClassName + " doExample = new " + exampleClassName + "();");
        method.addBodyLine("doExample.createCriteria().andGuidEqualTo(id);");
        method.addBodyLine("return findValidOne(doExample);");

        implClass.addMethod(method);
    }

    /**
     * 生成findTrashById方法
     */
    private void generateFindTrashByIdMethod(TopLevelClass implClass, String modelClassName, String exampleClassName) {
        // Mirrors findValidById but goes through findTrashOne, so only a hidden, not deleted row
        // with this guid is returned.
        Method method = new Method("findTrashById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine(exampleClassName + " doExample = new " + exampleClassName + "();");
        method.addBodyLine("doExample.createCriteria().andGuidEqualTo(id);");
        method.addBodyLine("return findTrashOne(doExample);");

        implClass.addMethod(method);
    }

    /**
     * 生成insert方法
     */
    private void generateInsertMethod(TopLevelClass implClass,
                                      String modelClassName,
                                      String mapperFieldName,
                                      IntrospectedTable introspectedTable) {
        // The generated insert copies the caller's record into a fresh object instead of writing
        // the record itself. That way isDelete, isHidden, deleteToken, dataVersion and both times
        // get the values set below whatever the record holds; only guid is taken from the record,
        // and only when it is non-null.
        Method method = new Method("insert");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        method.addBodyLine(modelClassName + " aDo = new " + modelClassName + "();");
        method.addBodyLine("if (record.getGuid() != null) {");
        method.addBodyLine("    aDo.setGuid(record.getGuid());");
        method.addBodyLine("} else {");
        // A null guid is replaced by a new id from SnowflakeUtil.nextId(); a non-null guid is kept
        // as given.
        method.addBodyLine("    Long guid = SnowflakeUtil.nextId();");
        method.addBodyLine("    aDo.setGuid(guid);");
        method.addBodyLine("}");

        // 生成字段赋值代码
        for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
            // Every other column becomes a setter and getter pair built from its Java property,
            // for example userName gives aDo.setUserName(record.getUserName());. The skip list
            // below must name every property that is set after the loop.
            String fieldName = column.getJavaProperty();
            String setterMethod = "set" + upperFirst(fieldName);
            String getterMethod = "get" + upperFirst(fieldName);

            // These seven framework properties are matched by exact Java property name. A column
            // that maps to any other name, even one with a similar meaning, gets an ordinary copy
            // line.
            if ("guid".equals(fieldName) || "isDelete".equals(fieldName) ||
                    "isHidden".equals(fieldName) || "deleteToken".equals(fieldName) ||
                    "dataVersion".equals(fieldName) || "createTime".equals(fieldName) ||
                    "updateTime".equals(fieldName)) {
                continue;
            }

            method.addBodyLine("aDo." + setterMethod + "(record." + getterMethod + "());");
        }

        // A new row starts valid: not deleted, not hidden, token VALID and version 1, with
        // creation and update time both set to the moment of insert.
        method.addBodyLine("aDo.setIsDelete(DatabaseCommonDataIsDeleteEnum.NONE.getValue());");
        method.addBodyLine("aDo.setIsHidden(DatabaseCommonDataIsHiddenEnum.NONE.getValue());");
        method.addBodyLine("aDo.setDeleteToken(\"VALID\");");
        method.addBodyLine("aDo.setDataVersion(1);");
        method.addBodyLine("aDo.setCreateTime(new Date());");
        method.addBodyLine("aDo.setUpdateTime(new Date());");
        // The caller's record gets the guid, version and times in use. On a positive count, the
        // built object is returned.
        method.addBodyLine("int count = " + mapperFieldName + ".insert(aDo);");
        method.addBodyLine("// 更新当前数据版本号和GUID");
        method.addBodyLine("record.setGuid(aDo.getGuid());");
        method.addBodyLine("record.setDataVersion(aDo.getDataVersion());");
        method.addBodyLine("record.setCreateTime(aDo.getCreateTime());");
        method.addBodyLine("record.setUpdateTime(aDo.getUpdateTime());");
        method.addBodyLine("if (count > 0) {");
        method.addBodyLine("    return aDo;");
        method.addBodyLine("}");
        // Reached only when the mapper reports no inserted row. The built object is logged and the
        // shared write-error constant is thrown.
        method.addBodyLine("LOGGER.error(\"Database write failed, " + modelClassName + ": {}\", aDo);");
        method.addBodyLine("throw DatabaseErrorConstants.DATABASE_WRITE_ERROR;");

        implClass.addMethod(method);
    }

    /**
     * 生成update方法
     */
    private void generateUpdateMethod(TopLevelClass implClass,
                                      String modelClassName,
                                      String exampleClassName,
                                      String mapperFieldName,
                                      IntrospectedTable introspectedTable,
                                      boolean hasBLOBColumns) {
        // The generated update is partial and version-checked. It reads the current valid row,
        // overlays the record's non-null properties, and writes the whole object back only if the
        // row's version still equals the expected one.
        Method method = new Method("update");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(modelClassName), "record"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Only valid rows can be updated. A trashed or deleted row raises
        // DATABASE_RECORD_NOT_FOUND, the same as a missing one.
        method.addBodyLine(modelClassName + " aDo = findValidById(record.getGuid());");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("    throw DatabaseErrorConstants.DATABASE_RECORD_NOT_FOUND;");
        method.addBodyLine("}");

        // 生成字段赋值代码
        for (IntrospectedColumn column : introspectedTable.getAllColumns()) {
            String fieldName = column.getJavaProperty();
            String setterMethod = "set" + upperFirst(fieldName);
            String getterMethod = "get" + upperFirst(fieldName);

            if ("guid".equals(fieldName) || "isDelete".equals(fieldName) ||
                    "isHidden".equals(fieldName) || "deleteToken".equals(fieldName) ||
                    "dataVersion".equals(fieldName) || "createTime".equals(fieldName) ||
                    "updateTime".equals(fieldName)) {
                continue;
            }

            // A null property in the record leaves the stored value unchanged, so update never
            // writes a null over a stored column value.
            method.addBodyLine("if (record." + getterMethod + "() != null) {");
            method.addBodyLine("    aDo." + setterMethod + "(record." + getterMethod + "());");
            method.addBodyLine("}");
        }

        // The where clause is guid plus the expected version. With record version 3 and stored
        // version 3 the update matches, the row gets version 4, and the record's version becomes
        // 4. If another writer already moved the row to 4, nothing matches and 0 is returned. A
        // null record version falls back to the stored one, which guards only against a change
        // between the read above and the write.
        method.addBodyLine(exampleClassName + " updateWhere = new " + exampleClassName + "();");
        method.addBodyLine("Integer lockDataVersion = record.getDataVersion();");
        method.addBodyLine("if (lockDataVersion == null) {");
        method.addBodyLine("    lockDataVersion = aDo.getDataVersion();");
        method.addBodyLine("}");
        method.addBodyLine("updateWhere.createCriteria()");
        method.addBodyLine("        .andGuidEqualTo(aDo.getGuid())");
        method.addBodyLine("        .andDataVersionEqualTo(lockDataVersion);");
        // The new version is the stored version plus one, not the caller's version plus one. The
        // caller's record receives the new version and update time before the mapper call runs.
        method.addBodyLine("aDo.setDataVersion(aDo.getDataVersion() + 1);");
        method.addBodyLine("aDo.setUpdateTime(new Date());");
        method.addBodyLine("// 更新当前数据版本号");
        method.addBodyLine("record.setDataVersion(aDo.getDataVersion());");
        method.addBodyLine("record.setUpdateTime(aDo.getUpdateTime());");

        // With BLOB columns the WithBLOBs variant is used, so those columns are written too.
        // Either variant writes every mapped property of aDo, which after the overlay holds the
        // full stored row plus the caller's changes.
        String updateMethod = hasBLOBColumns ? "updateByExampleWithBLOBs" : "updateByExample";
        method.addBodyLine("return " + mapperFieldName + "." + updateMethod + "(aDo, updateWhere);");

        implClass.addMethod(method);
    }

    /**
     * 生成deleteById方法
     */
    private void generateDeleteByIdMethod(TopLevelClass implClass,
                                          String modelClassName,
                                          String mapperFieldName) {
        Method method = new Method("deleteById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("boolean"), "release"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Only a valid row is affected; a missing, hidden or already deleted row returns 0 without
        // touching the database.
        method.addBodyLine(modelClassName + " aDo = findValidById(id);");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("    return 0;");
        method.addBodyLine("}");
        // With release true the row is removed by primary key. Otherwise the row stays and is
        // marked deleted, which keeps it out of every find, list and count method, since all of
        // them require isDelete NONE.
        method.addBodyLine("if (release) {");
        method.addBodyLine("    return " + mapperFieldName + ".deleteByPrimaryKey(aDo.getGuid());");
        method.addBodyLine("}");
        method.addBodyLine("aDo.setIsDelete(DatabaseCommonDataIsDeleteEnum.DELETED.getValue());");
        method.addBodyLine("aDo.setUpdateTime(new Date());");
        // updateByPrimaryKey writes back the whole object as it was read, changing only isDelete
        // and the update time.
        method.addBodyLine("return " + mapperFieldName + ".updateByPrimaryKey(aDo);");

        implClass.addMethod(method);
    }

    /**
     * 生成trashById方法
     */
    private void generateTrashByIdMethod(TopLevelClass implClass,
                                         String modelClassName,
                                         String mapperFieldName) {
        Method method = new Method("trashById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Moves a valid row into the trash: isHidden becomes HIDDEN and deleteToken becomes the
        // guid as text, so guid 12345 gives the token "12345".
        method.addBodyLine(modelClassName + " aDo = findValidById(id);");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("    return 0;");
        method.addBodyLine("}");
        method.addBodyLine("aDo.setIsHidden(DatabaseCommonDataIsHiddenEnum.HIDDEN.getValue());");
        method.addBodyLine("aDo.setDeleteToken(aDo.getGuid() + \"\");");
        method.addBodyLine("aDo.setUpdateTime(new Date());");
        method.addBodyLine("return " + mapperFieldName + ".updateByPrimaryKey(aDo);");

        implClass.addMethod(method);
    }

    /**
     * 生成recoverById方法
     */
    private void generateRecoverByIdMethod(TopLevelClass implClass,
                                           String modelClassName,
                                           String mapperFieldName) {
        Method method = new Method("recoverById");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("long"), "id"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Only rows in the trash set are candidates; a valid or missing row returns 0.
        method.addBodyLine(modelClassName + " aDo = findTrashById(id);");
        method.addBodyLine("if (aDo == null) {");
        method.addBodyLine("    return 0;");
        method.addBodyLine("}");
        method.addBodyLine("if (aDo.getIsDelete() == DatabaseCommonDataIsDeleteEnum.DELETED.getValue()) {");
        method.addBodyLine("    return 0;");
        method.addBodyLine("}");
        // Recovery resets isHidden and writes the token back to VALID, the same state that insert
        // gives new rows.
        method.addBodyLine("aDo.setIsHidden(DatabaseCommonDataIsHiddenEnum.NONE.getValue());");
        method.addBodyLine("aDo.setDeleteToken(\"VALID\");");
        method.addBodyLine("aDo.setUpdateTime(new Date());");
        method.addBodyLine("return " + mapperFieldName + ".updateByPrimaryKey(aDo);");

        implClass.addMethod(method);
    }

    /**
     * 生成findValidOne方法
     */
    private void generateFindValidOneMethod(TopLevelClass implClass,
                                            String modelClassName,
                                            String exampleClassName) {
        Method method = new Method("findValidOne");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // The caller's example itself is modified here: usePage(1, 1) is applied to it, and
        // getValidList then appends the validity filter to it.
        method.addBodyLine(exampleParamName + ".usePage(1, 1);");
        method.addBodyLine("List<" + modelClassName + "> dataList = getValidList(" + exampleParamName + ");");
        // A null list and an empty list both give null, so callers cannot tell the two apart.
        method.addBodyLine("if (dataList != null && dataList.size() > 0) {");
        method.addBodyLine("    return dataList.get(0);");
        method.addBodyLine("}");
        method.addBodyLine("return null;");

        implClass.addMethod(method);
    }

    /**
     * 生成findTrashOne方法
     */
    private void generateFindTrashOneMethod(TopLevelClass implClass,
                                            String modelClassName,
                                            String exampleClassName) {
        Method method = new Method("findTrashOne");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));
        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Same as findValidOne, but reads from the trash set through getTrashList.
        method.addBodyLine(exampleParamName + ".usePage(1, 1);");
        method.addBodyLine("List<" + modelClassName + "> dataList = getTrashList(" + exampleParamName + ");");
        method.addBodyLine("if (dataList != null && dataList.size() > 0) {");
        method.addBodyLine("    return dataList.get(0);");
        method.addBodyLine("}");
        method.addBodyLine("return null;");

        implClass.addMethod(method);
    }

    /**
     * 生成getValidList方法
     */
    private void generateGetValidListMethod(TopLevelClass implClass,
                                            String modelClassName,
                                            String exampleClassName,
                                            String mapperFieldName,
                                            boolean hasBLOBColumns) {
        Method method = new Method("getValidList");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // The valid filter is appended to every OR'ed criteria group of the caller's example,
        // which is changed in place. An example with no criteria group first gets an empty one,
        // so the filter always applies.
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("    example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        method.addBodyLine("    criteria.andIsDeleteEqualTo(DatabaseCommonDataIsDeleteEnum.NONE.getValue())");
        method.addBodyLine("            .andIsHiddenEqualTo(DatabaseCommonDataIsHiddenEnum.NONE.getValue());");
        method.addBodyLine("}");
        // When both rows and offset are set, the query runs in two steps. It first fetches the
        // page of matching primary keys, then loads the full rows for exactly those keys using the
        // original order clause. The second example has only the guid IN condition and no paging,
        // so it returns at most the keys found. An empty key page returns a new empty list without
        // a second query. If only one of rows or offset is set, a single query runs.
        method.addBodyLine("if (example.getRows() != null && example.getOffset() != null) {");
        method.addBodyLine("    List<Long> primaryKeyList = " + mapperFieldName + ".selectPrimaryKeyByExample(example);");
        method.addBodyLine("    if (primaryKeyList == null || primaryKeyList.size() == 0) {");
        method.addBodyLine("        return new ArrayList<>();");
        method.addBodyLine("    }");
        method.addBodyLine("    String oldOrderByClause = example.getOrderByClause();");
        // Reassigning example changes only the local reference. The caller's example keeps the
        // added filter but never sees this key list.
        method.addBodyLine("    example = new " + exampleClassName + "();");
        method.addBodyLine("    example.createCriteria().andGuidIn(primaryKeyList);");
        method.addBodyLine("    example.setOrderByClause(oldOrderByClause);");
        method.addBodyLine("}");

        // The select variant follows the table's BLOB flag, so BLOB columns are loaded when the
        // table has any.
        String selectMethod = hasBLOBColumns ? "selectByExampleWithBLOBs" : "selectByExample";
        method.addBodyLine("return " + mapperFieldName + "." + selectMethod + "(example);");

        implClass.addMethod(method);
    }

    /**
     * 生成getTrashList方法
     */
    private void generateGetTrashListMethod(TopLevelClass implClass,
                                            String modelClassName,
                                            String exampleClassName,
                                            String mapperFieldName,
                                            boolean hasBLOBColumns) {
        Method method = new Method("getTrashList");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Same steps as getValidList except for the filter: isDelete NONE with isHidden HIDDEN,
        // which is the trash set written by trashById and trashAll.
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("    example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        method.addBodyLine("    criteria.andIsDeleteEqualTo(DatabaseCommonDataIsDeleteEnum.NONE.getValue())");
        method.addBodyLine("            .andIsHiddenEqualTo(DatabaseCommonDataIsHiddenEnum.HIDDEN.getValue());");
        method.addBodyLine("}");
        method.addBodyLine("if (example.getRows() != null && example.getOffset() != null) {");
        method.addBodyLine("    List<Long> primaryKeyList = " + mapperFieldName + ".selectPrimaryKeyByExample(example);");
        method.addBodyLine("    if (primaryKeyList == null || primaryKeyList.size() == 0) {");
        method.addBodyLine("        return new ArrayList<>();");
        method.addBodyLine("    }");
        method.addBodyLine("    String oldOrderByClause = example.getOrderByClause();");
        method.addBodyLine("    example = new " + exampleClassName + "();");
        method.addBodyLine("    example.createCriteria().andGuidIn(primaryKeyList);");
        method.addBodyLine("    example.setOrderByClause(oldOrderByClause);");
        method.addBodyLine("}");

        String selectMethod = hasBLOBColumns ? "selectByExampleWithBLOBs" : "selectByExample";
        method.addBodyLine("return " + mapperFieldName + "." + selectMethod + "(example);");

        implClass.addMethod(method);
    }

    /**
     * 生成countByValid方法
     */
    private void generateCountByValidMethod(TopLevelClass implClass,
                                            String exampleClassName,
                                            String mapperFieldName) {
        Method method = new Method("countByValid");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("long"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Adds the valid filter to each criteria group of the caller's example. With groups A OR
        // B, the count is of (A and valid) OR (B and valid), and countByExample's result is
        // returned unchanged.
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("    example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        method.addBodyLine("    criteria.andIsDeleteEqualTo(DatabaseCommonDataIsDeleteEnum.NONE.getValue())");
        method.addBodyLine("            .andIsHiddenEqualTo(DatabaseCommonDataIsHiddenEnum.NONE.getValue());");
        method.addBodyLine("}");
        method.addBodyLine("return " + mapperFieldName + ".countByExample(example);");

        implClass.addMethod(method);
    }

    /**
     * 生成countByTrash方法
     */
    private void generateCountByTrashMethod(TopLevelClass implClass,
                                            String exampleClassName,
                                            String mapperFieldName) {
        Method method = new Method("countByTrash");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("long"));
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), "example"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Trash counterpart of countByValid: each group requires isDelete NONE and isHidden
        // HIDDEN.
        method.addBodyLine("if (example.getOredCriteria().isEmpty()) {");
        method.addBodyLine("    example.createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : example.getOredCriteria()) {");
        method.addBodyLine("    criteria.andIsDeleteEqualTo(DatabaseCommonDataIsDeleteEnum.NONE.getValue())");
        method.addBodyLine("            .andIsHiddenEqualTo(DatabaseCommonDataIsHiddenEnum.HIDDEN.getValue());");
        method.addBodyLine("}");
        method.addBodyLine("return " + mapperFieldName + ".countByExample(example);");

        implClass.addMethod(method);
    }

    /**
     * 生成deleteAll方法
     */
    private void generateDeleteAllMethod(TopLevelClass implClass,
                                         String modelClassName,
                                         String exampleClassName,
                                         String mapperFieldName) {
        Method method = new Method("deleteAll");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addParameter(new Parameter(new FullyQualifiedJavaType("boolean"), "release"));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // With release, the rows matching the caller's example are removed physically and no
        // validity filter is added. Trashed rows that match are therefore removed as well.
        method.addBodyLine("if (release) {");
        method.addBodyLine("    return " + mapperFieldName + ".deleteByExample(" + exampleParamName + ");");
        method.addBodyLine("}");
        // Without release, each group gets isDelete NONE, so rows that are already deleted are not
        // updated again and do not count toward the result. Trashed rows that match are marked
        // deleted too.
        method.addBodyLine("if (" + exampleParamName + ".getOredCriteria().isEmpty()) {");
        method.addBodyLine("    " + exampleParamName + ".createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : " + exampleParamName + ".getOredCriteria()) {");
        method.addBodyLine("    criteria.andIsDeleteEqualTo(DatabaseCommonDataIsDeleteEnum.NONE.getValue());");
        method.addBodyLine("}");
        // The update object is named after the model, for example user for User.
        // updateByExampleSelective writes only non-null properties, so isDelete and updateTime are
        // the fields this changes.
        method.addBodyLine(modelClassName + " " + lowerFirst(modelClassName) + " = new " + modelClassName + "();");
        method.addBodyLine(lowerFirst(modelClassName) + ".setIsDelete(DatabaseCommonDataIsDeleteEnum.DELETED.getValue());");
        method.addBodyLine(lowerFirst(modelClassName) + ".setUpdateTime(new Date());");
        method.addBodyLine("return " + mapperFieldName + ".updateByExampleSelective(" + lowerFirst(modelClassName) + ", " + exampleParamName + ");");

        implClass.addMethod(method);
    }

    /**
     * 生成trashAll方法
     */
    private void generateTrashAllMethod(TopLevelClass implClass,
                                        String modelClassName,
                                        String exampleClassName,
                                        String mapperFieldName) {
        Method method = new Method("trashAll");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Only valid rows are moved to the trash: each group gets isDelete NONE and isHidden NONE,
        // so rows already in the trash keep their own tokens.
        method.addBodyLine("if (" + exampleParamName + ".getOredCriteria().isEmpty()) {");
        method.addBodyLine("    " + exampleParamName + ".createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : " + exampleParamName + ".getOredCriteria()) {");
        method.addBodyLine("    criteria.andIsDeleteEqualTo(DatabaseCommonDataIsDeleteEnum.NONE.getValue());");
        method.addBodyLine("    criteria.andIsHiddenEqualTo(DatabaseCommonDataIsHiddenEnum.NONE.getValue());");
        method.addBodyLine("}");
        method.addBodyLine(modelClassName + " " + lowerFirst(modelClassName) + " = new " + modelClassName + "();");
        method.addBodyLine(lowerFirst(modelClassName) + ".setIsHidden(DatabaseCommonDataIsHiddenEnum.HIDDEN.getValue());");
        // The fresh object has no guid, so one new id is the token of every row in the batch.
        method.addBodyLine(lowerFirst(modelClassName) + ".setDeleteToken(SnowflakeUtil.nextId() + \"\");");
        method.addBodyLine(lowerFirst(modelClassName) + ".setUpdateTime(new Date());");
        // The selective update changes isHidden, deleteToken and updateTime on every matched row
        // and returns the number of rows changed.
        method.addBodyLine("return " + mapperFieldName + ".updateByExampleSelective(" + lowerFirst(modelClassName) + ", " + exampleParamName + ");");

        implClass.addMethod(method);
    }

    /**
     * 生成recoverAll方法
     */
    private void generateRecoverAllMethod(TopLevelClass implClass,
                                          String modelClassName,
                                          String exampleClassName,
                                          String mapperFieldName) {
        Method method = new Method("recoverAll");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("int"));
        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Restores rows from the trash set. Each group requires not deleted and hidden, and the
        // matched rows become visible again with token VALID, just as a single recoverById leaves
        // a row.
        method.addBodyLine("if (" + exampleParamName + ".getOredCriteria().isEmpty()) {");
        method.addBodyLine("    " + exampleParamName + ".createCriteria();");
        method.addBodyLine("}");
        method.addBodyLine("for (" + exampleClassName + ".Criteria criteria : " + exampleParamName + ".getOredCriteria()) {");
        method.addBodyLine("    criteria.andIsDeleteEqualTo(DatabaseCommonDataIsDeleteEnum.NONE.getValue());");
        method.addBodyLine("    criteria.andIsHiddenEqualTo(DatabaseCommonDataIsHiddenEnum.HIDDEN.getValue());");
        method.addBodyLine("}");
        method.addBodyLine(modelClassName + " " + lowerFirst(modelClassName) + " = new " + modelClassName + "();");
        method.addBodyLine(lowerFirst(modelClassName) + ".setIsHidden(DatabaseCommonDataIsHiddenEnum.NONE.getValue());");
        method.addBodyLine(lowerFirst(modelClassName) + ".setDeleteToken(\"VALID\");");
        method.addBodyLine(lowerFirst(modelClassName) + ".setUpdateTime(new Date());");
        method.addBodyLine("return " + mapperFieldName + ".updateByExampleSelective(" + lowerFirst(modelClassName) + ", " + exampleParamName + ");");

        implClass.addMethod(method);
    }

    /**
     * 工具方法：首字母大写
     */
    private String upperFirst(String str) {
        // Null and empty strings come back unchanged; otherwise only the first character changes.
        // For example, userName becomes UserName, which builds setUserName and getUserName.
        if (str == null || str.isEmpty()) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
    
    /**
     * 工具方法：首字母小写
     */
    private String lowerFirst(String str) {
        // Mirror of upperFirst: UserExample becomes userExample and UserMapper becomes userMapper,
        // giving the generated parameter and field names.
        if (str == null || str.isEmpty()) {
            return str;
        }
        return str.substring(0, 1).toLowerCase() + str.substring(1);
    }
}
