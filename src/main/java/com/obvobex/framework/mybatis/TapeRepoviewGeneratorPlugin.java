/*
 * For each introspected table whose name starts with a configured view prefix, builds a repository
 * interface with findOne, getList and count and an implementation class that delegates to the
 * table's mapper. setProperties may override the package, target folder and prefix defaults held
 * in fields. setContext must run before generation, since it creates the formatter both generated
 * units use. contextGenerateAdditionalJavaFiles returns both units to the generator and, when
 * targetProject is not an existing folder, also writes them itself through generateJavaFileToDisk.
 */
package com.obvobex.framework.mybatis;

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
import org.mybatis.generator.internal.util.StringUtility;

public class TapeRepoviewGeneratorPlugin extends PluginAdapter {

    /**
     * The interface goes to this package and the implementation to domainRepoviewPackage; the
     * implementation imports the interface from here.
     */
    private String facadeRepoviewPackage = "com.obvobex.platform.application.facade.repoview";
    private String domainRepoviewPackage = "com.obvobex.platform.application.domain.repoview";
    private String modelPackage = "com.obvobex.platform.application.database.model";
    private String mapperPackage = "com.obvobex.platform.application.database.mapper";
    private String targetProject = "src/main/java";
    /**
     * Comma-separated name prefixes that mark a table as a view; compared in upper case against
     * the upper-cased table name.
     */
    private String viewKeyWords = "VIEW_,V_";
    private JavaFormatter javaFormatter;

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // The formatter is given the context so generated files follow its formatting settings;
        // contextGenerateAdditionalJavaFiles and both disk writers rely on this field being set.
        this.javaFormatter = new DefaultJavaFormatter();
        this.javaFormatter.setContext(context);
    }

    @Override
    public boolean validate(List<String> warnings) {
        // No property is required, since every setting has a default.
        return true;
    }

    @Override
    public void setProperties(Properties properties) {
        super.setProperties(properties);

        // Each property replaces its default only when it has text, so an empty value leaves the
        // default in place.
        if (StringUtility.stringHasValue(properties.getProperty("facadeRepoviewPackage")))
            this.facadeRepoviewPackage = properties.getProperty("facadeRepoviewPackage");
        if (StringUtility.stringHasValue(properties.getProperty("domainRepoviewPackage")))
            this.domainRepoviewPackage = properties.getProperty("domainRepoviewPackage");
        if (StringUtility.stringHasValue(properties.getProperty("modelPackage")))
            this.modelPackage = properties.getProperty("modelPackage");
        if (StringUtility.stringHasValue(properties.getProperty("mapperPackage")))
            this.mapperPackage = properties.getProperty("mapperPackage");
        if (StringUtility.stringHasValue(properties.getProperty("targetProject")))
            this.targetProject = properties.getProperty("targetProject");
        if (StringUtility.stringHasValue(properties.getProperty("viewKeyWords")))
            this.viewKeyWords = properties.getProperty("viewKeyWords").toUpperCase();
    }

    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        List<GeneratedJavaFile> generatedJavaFiles = new ArrayList<>();

        // Upper-casing the name makes the prefix match ignore case.
        String tableName = introspectedTable.getFullyQualifiedTable().getIntrospectedTableName().toUpperCase();

        if (!isViewTable(tableName)) {
            // An empty list adds no files for ordinary tables.
            return generatedJavaFiles;
        }

        String domainObjectName = introspectedTable.getFullyQualifiedTable().getDomainObjectName();
        String exampleClassName = domainObjectName + "Example";
        String mapperClassName = domainObjectName + "Mapper";

        // For a domain object named Foo the names are FooExample, FooMapper, IFooRepo and
        // FooRepoImpl.
        String repoInterfaceName = "I" + domainObjectName + "Repo";
        String repoImplName = domainObjectName + "RepoImpl";

        Interface repoInterface = generateRepoViewInterface(repoInterfaceName, domainObjectName, exampleClassName);
        // Both units are returned to the generator, and are also written straight under
        // targetProject by generateJavaFileToDisk when that folder does not exist yet.
        GeneratedJavaFile interfaceFile = new GeneratedJavaFile(repoInterface, targetProject, "UTF-8", javaFormatter);
        generatedJavaFiles.add(interfaceFile);

        TopLevelClass repoImpl = generateRepoViewImpl(repoImplName, repoInterfaceName,
                domainObjectName, exampleClassName, mapperClassName);
        GeneratedJavaFile implFile = new GeneratedJavaFile(repoImpl, targetProject, "UTF-8", javaFormatter);
        generatedJavaFiles.add(implFile);

        if (!new File(targetProject).isDirectory()) {
            generateJavaFileToDisk(repoInterface, facadeRepoviewPackage);
            generateJavaFileToDisk(repoImpl, domainRepoviewPackage);
        }

        return generatedJavaFiles;
    }

    private boolean isViewTable(String tableName) {
        // With no keyword configured, no table counts as a view.
        if (StringUtility.stringHasValue(viewKeyWords)) {
            String[] keywords = viewKeyWords.split(",");
            for (String keyword : keywords) {
                // A keyword is a name prefix, so DEV_LOG does not match V_. A blank entry such as
                // the middle one in "VIEW_,,V_" matches nothing.
                String prefix = keyword.trim().toUpperCase();
                if (!prefix.isEmpty() && tableName.startsWith(prefix)) return true;
            }
        }
        return false;
    }

    private Interface generateRepoViewInterface(String interfaceName, String modelClassName, String exampleClassName) {
        // The generated methods use short type names, so the model, example and List imports below
        // are what let the written interface compile.
        Interface repoInterface = new Interface(facadeRepoviewPackage + "." + interfaceName);
        repoInterface.setVisibility(JavaVisibility.PUBLIC);

        repoInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));
        repoInterface.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));
        repoInterface.addImportedType(new FullyQualifiedJavaType("java.util.List"));

        // For FooExample the parameter is named fooExample.
        String exampleParamName = lowerFirst(exampleClassName);

        // findOne方法
        Method findOneMethod = new Method("findOne");
        findOneMethod.setVisibility(JavaVisibility.PUBLIC);
        findOneMethod.setReturnType(new FullyQualifiedJavaType(modelClassName));
        findOneMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        // Each interface method declares Throwable, and the implementation methods declare the
        // same so their signatures match.
        findOneMethod.addException(new FullyQualifiedJavaType("Throwable"));
        findOneMethod.setAbstract(true);
        repoInterface.addMethod(findOneMethod);

        // getList方法
        Method getListMethod = new Method("getList");
        getListMethod.setVisibility(JavaVisibility.PUBLIC);
        // A raw generic string works because java.util.List is imported above.
        getListMethod.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));
        getListMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        getListMethod.addException(new FullyQualifiedJavaType("Throwable"));
        getListMethod.setAbstract(true);
        repoInterface.addMethod(getListMethod);

        // count方法
        Method countMethod = new Method("count");
        countMethod.setVisibility(JavaVisibility.PUBLIC);
        countMethod.setReturnType(new FullyQualifiedJavaType("long"));
        countMethod.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        countMethod.addException(new FullyQualifiedJavaType("Throwable"));
        countMethod.setAbstract(true);
        repoInterface.addMethod(countMethod);

        return repoInterface;
    }

    private TopLevelClass generateRepoViewImpl(String implClassName, String interfaceName,
                                               String modelClassName, String exampleClassName, String mapperClassName) {
        TopLevelClass implClass = new TopLevelClass(domainRepoviewPackage + "." + implClassName);
        implClass.setVisibility(JavaVisibility.PUBLIC);
        implClass.addAnnotation("@SuppressWarnings(\"DuplicatedCode\")");
        // The annotations are plain strings, so the Repository and Resource imports added in
        // addImportPackages are needed for them to resolve.
        implClass.addAnnotation("@Repository");

        addImportPackages(implClass, modelClassName, exampleClassName, mapperClassName, interfaceName);

        FullyQualifiedJavaType superInterface = new FullyQualifiedJavaType(facadeRepoviewPackage + "." + interfaceName);
        implClass.addSuperInterface(superInterface);

        // 添加mapper字段
        String mapperFieldName = lowerFirst(mapperClassName);
        // The mapper type is qualified with mapperPackage, so that setting must match where the
        // mapper interface is generated.
        Field mapperField = new Field(mapperFieldName, new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));
        mapperField.setVisibility(JavaVisibility.PRIVATE);
        mapperField.addAnnotation("@Resource");
        implClass.addField(mapperField);

        // 添加findOne方法
        generateFindOneMethod(implClass, modelClassName, exampleClassName, mapperFieldName);

        // 添加getList方法
        generateGetListMethod(implClass, modelClassName, exampleClassName, mapperFieldName);

        // 添加count方法
        generateCountMethod(implClass, exampleClassName, mapperFieldName);

        return implClass;
    }

    private void addImportPackages(TopLevelClass implClass, String modelClassName,
                                   String exampleClassName, String mapperClassName, String interfaceName) {
        implClass.addImportedType(new FullyQualifiedJavaType(mapperPackage + "." + mapperClassName));
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + modelClassName));
        implClass.addImportedType(new FullyQualifiedJavaType(modelPackage + "." + exampleClassName));
        implClass.addImportedType(new FullyQualifiedJavaType(facadeRepoviewPackage + "." + interfaceName));
        implClass.addImportedType(new FullyQualifiedJavaType("org.springframework.stereotype.Repository"));
        implClass.addImportedType(new FullyQualifiedJavaType("javax.annotation.Resource"));
        implClass.addImportedType(new FullyQualifiedJavaType("java.util.List"));
    }

    private void generateFindOneMethod(TopLevelClass implClass, String modelClassName,
                                       String exampleClassName, String mapperFieldName) {
        Method method = new Method("findOne");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType(modelClassName));

        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // The generated body calls usePage(1, 1) on the caller's example before reusing getList,
        // so the passed example object is left changed; an empty or null list yields null.
        method.addBodyLine(exampleParamName + ".usePage(1, 1);");
        method.addBodyLine("List<" + modelClassName + "> dataList = getList(" + exampleParamName + ");");
        method.addBodyLine("if (dataList != null && dataList.size() > 0) {");
        method.addBodyLine("    return dataList.get(0);");
        method.addBodyLine("}");
        method.addBodyLine("return null;");

        implClass.addMethod(method);
    }

    private void generateGetListMethod(TopLevelClass implClass, String modelClassName,
                                       String exampleClassName, String mapperFieldName) {
        Method method = new Method("getList");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("List<" + modelClassName + ">"));

        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Delegates to the mapper's selectByExample, so the mapper must have been generated with
        // its example methods.
        method.addBodyLine("return " + mapperFieldName + ".selectByExample(" + exampleParamName + ");");

        implClass.addMethod(method);
    }

    private void generateCountMethod(TopLevelClass implClass, String exampleClassName, String mapperFieldName) {
        Method method = new Method("count");
        method.addAnnotation("@Override");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setReturnType(new FullyQualifiedJavaType("long"));

        String exampleParamName = lowerFirst(exampleClassName);
        method.addParameter(new Parameter(new FullyQualifiedJavaType(exampleClassName), exampleParamName));
        method.addException(new FullyQualifiedJavaType("Throwable"));

        // Delegates to the mapper's countByExample for the same example.
        method.addBodyLine("return " + mapperFieldName + ".countByExample(" + exampleParamName + ");");

        implClass.addMethod(method);
    }

    /**
     * Writes one interface as a .java file under targetProject/packagePath; the class overload
     * below repeats these steps for TopLevelClass.
     */
    private void generateJavaFileToDisk(Interface intf, String packageName) {
        try {
            // For com.a.b the path becomes com/a/b on a system whose separator is a slash.
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(targetProject, packagePath);

            // mkdirs also creates every missing parent folder; a failure there is thrown inside
            // the try and wrapped again by the catch below.
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) throw new RuntimeException("创建目录失败：" + targetDir.getAbsolutePath());
            }

            String className = intf.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");

            String content = javaFormatter.getFormattedContent(intf);
            // Files.write with no options creates the file or truncates an existing one, so a file
            // from an earlier run is overwritten.
            Files.write(javaFile.toPath(), content.getBytes(StandardCharsets.UTF_8));

            System.out.println("成功生成视图Repo接口：" + javaFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including an I/O error, is rethrown unchecked with the interface's
            // short name and the original cause.
            throw new RuntimeException("生成视图Repo接口失败：" + intf.getType().getShortName(), e);
        }
    }

    /**
     * Same steps as the interface overload, using the class's formatted content and its own
     * messages.
     */
    private void generateJavaFileToDisk(TopLevelClass clazz, String packageName) {
        try {
            String packagePath = packageName.replace('.', File.separatorChar);
            File targetDir = new File(targetProject, packagePath);

            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) throw new RuntimeException("创建目录失败：" + targetDir.getAbsolutePath());
            }

            String className = clazz.getType().getShortName();
            File javaFile = new File(targetDir, className + ".java");

            String content = javaFormatter.getFormattedContent(clazz);
            Files.write(javaFile.toPath(), content.getBytes(StandardCharsets.UTF_8));

            System.out.println("成功生成视图Repo实现类：" + javaFile.getAbsolutePath());
        } catch (Exception e) {
            throw new RuntimeException("生成视图Repo实现类失败：" + clazz.getType().getShortName(), e);
        }
    }

    private String lowerFirst(String str) {
        // Null and empty strings come back unchanged, so substring is never called on them.
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toLowerCase() + str.substring(1);
    }

    private String upperFirst(String str) {
        // Mirror of lowerFirst: "fooExample" becomes "FooExample".
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
