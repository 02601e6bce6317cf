/*
 * Runs the generator once for every test in a shared temporary directory, then checks the files it
 * wrote. Most tests only read the generated sources as text and look for calls, imports and files
 * that must or must not exist. One test compiles the generated Tag model, example and mapper. It
 * loads them into MyBatis on an in-memory H2 database and checks that usePage really limits the
 * rows.
 */
package com.obvobex.framework.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.xml.ConfigurationParser;
import org.mybatis.generator.internal.DefaultShellCallback;

/**
 * Runs MyBatis Generator once, with overwrite off, with all five plugins on
 * src/test/resources/generatorConfig.xml and checks what they wrote.
 */
class GeneratorPluginsTest {

    /**
     * The directory is static so that the files made once in generate stay readable by every test
     * method.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void generate() throws Exception {
        Properties properties = new Properties();
        // ConfigurationParser replaces ${dir} placeholders from these properties, so targets
        // written with it land in the temporary directory.
        properties.setProperty("dir", dir.toString());
        List<String> warnings = new ArrayList<>();
        org.mybatis.generator.config.Configuration config;
        try (InputStream in = GeneratorPluginsTest.class.getResourceAsStream("/generatorConfig.xml")) {
            config = new ConfigurationParser(properties, warnings).parseConfiguration(in);
        }
        // The false argument turns overwrite off, so a clash makes the generator write a numbered
        // copy such as X.java.1, which a later test looks for. The null argument means no progress
        // callback.
        new MyBatisGenerator(config, new DefaultShellCallback(false), warnings).generate(null);
    }

    private static Path file(String path) {
        // Turns the slash-separated paths used in the tests into paths for the local file system.
        return dir.resolve(path.replace('/', File.separatorChar));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path)), StandardCharsets.UTF_8);
    }

    @Test
    void pagesSelectPrimaryKeyByExampleAndSelectByExample() throws Exception {
        Path classes = Files.createDirectories(dir.resolve("classes"));
        // Finds the jar that holds MyBatis through the code source of one of its classes, so the
        // generated mapper interface can compile against it.
        String mybatisJar = new File(Param.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // This needs a full JDK compiler, and a result of 0 means every file compiled; the null
        // streams fall back to the standard ones.
        int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                "-classpath", mybatisJar, file("test/model/Tag.java").toString(),
                file("test/model/TagExample.java").toString(), file("test/mapper/TagMapper.java").toString());
        assertEquals(0, compiled);

        // The context class loader is swapped so that MyBatis, when it resolves type names from
        // the mapper XML, finds the freshly compiled classes; it is put back in the finally block.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL()}, previous)) {
            Thread.currentThread().setContextClassLoader(loader);
            // Each new connection runs the schema script through H2's INIT setting, so the table
            // exists before the first insert.
            Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(),
                    new UnpooledDataSource("org.h2.Driver", "jdbc:h2:mem:paging;INIT=RUNSCRIPT FROM 'example/schema.sql'", "sa", "")));
            try (InputStream in = Files.newInputStream(file("test/mapper/TagMapper.xml"))) {
                // Parsing the XML also binds the mapper interface named by its namespace, and
                // getMapper below depends on that binding.
                new XMLMapperBuilder(in, configuration, "TagMapper.xml", configuration.getSqlFragments()).parse();
            }
            Class<?> tagType = loader.loadClass("test.model.Tag");
            Class<?> exampleType = loader.loadClass("test.model.TagExample");
            Class<?> mapperType = loader.loadClass("test.mapper.TagMapper");

            try (SqlSession session = new SqlSessionFactoryBuilder().build(configuration).openSession()) {
                Object mapper = session.getMapper(mapperType);
                // Inserts guids 1 to 5, leaving every other column unset.
                for (long guid = 1; guid <= 5; guid++) {
                    Object tag = tagType.getConstructor().newInstance();
                    tagType.getMethod("setGuid", Long.class).invoke(tag, guid);
                    mapperType.getMethod("insert", tagType).invoke(mapper, tag);
                }

                Object example = exampleType.getConstructor().newInstance();
                exampleType.getMethod("setOrderByClause", String.class).invoke(example, "guid");
                // Page 2 of size 2 gives offset 2 and rows 2. Ordered by guid, this skips 1 and 2
                // and returns 3 and 4.
                exampleType.getMethod("usePage", int.class, int.class).invoke(example, 2, 2);
                // This is the key-only select, so it returns the guids themselves.
                assertEquals(Arrays.asList(3L, 4L), mapperType.getMethod("selectPrimaryKeyByExample", exampleType).invoke(mapper, example));
                List<?> page = (List<?>) mapperType.getMethod("selectByExample", exampleType).invoke(mapper, example);
                List<Object> pageKeys = new ArrayList<>();
                for (Object tag : page) {
                    pageKeys.add(tagType.getMethod("getGuid").invoke(tag));
                }
                assertEquals(Arrays.asList(3L, 4L), pageKeys);

                // A fresh example leaves rows null, so no limit is added and all 5 rows come back.
                Object unpaged = exampleType.getConstructor().newInstance();
                assertEquals(5, ((List<?>) mapperType.getMethod("selectByExample", exampleType).invoke(mapper, unpaged)).size());
            }
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    void tableWithoutPrimaryKeyGetsNoSelectPrimaryKeyByExample() throws Exception {
        // The check covers both the interface and its XML, so the method is absent from both
        // sides.
        assertFalse(read("test/mapper/NoteMapper.java").contains("selectPrimaryKeyByExample"));
        assertFalse(read("test/mapper/NoteMapper.xml").contains("selectPrimaryKeyByExample"));
    }

    @Test
    void repositoryPluginWritesTablesOnlyAndUsesBlobCallsForBlobTables() throws Exception {
        assertTrue(Files.exists(file("test/legacy/facade/ITagRepository.java")));
        String tag = read("test/legacy/domain/TagRepositoryImpl.java");
        String article = read("test/legacy/domain/ArticleRepositoryImpl.java");
        // View tables must get no Repository pair from this plugin.
        assertFalse(Files.exists(file("test/legacy/facade/IViewArticleRepository.java")));

        // BLOB calls may appear only for tables that have BLOB columns, such as Article.
        assertFalse(tag.contains("WithBLOBs"));
        assertTrue(article.contains("selectByExampleWithBLOBs(example)"));
        assertTrue(article.contains("updateByExampleWithBLOBs(aDo, updateWhere)"));
        assertTrue(tag.contains("tag.setDeleteToken(SnowflakeUtil.nextId() + \"\");"));
    }

    @Test
    void viewKeyWordsAreNamePrefixes() throws Exception {
        assertTrue(Files.exists(file("test/legacy/facade/IDevLogRepository.java")));
        assertFalse(Files.exists(file("test/legacy/facade/IDevLogRepo.java")));
    }

    @Test
    void rowStateFiltersAlsoApplyToExamplesWithoutCriteria() throws Exception {
        for (String path : new String[] {"test/legacy/domain/TagRepositoryImpl.java", "test/tape/domain/repository/TagRepositoryImpl.java"}) {
            String tag = read(path);
            // The -1 limit keeps trailing empty pieces, so the piece count minus one is the number
            // of matches; for example "aXbX" split on X gives 3 pieces, that is 2 matches.
            int loops = tag.split("Criteria criteria :", -1).length - 1;
            assertTrue(loops > 0);
            // Each criteria loop must come with one isEmpty check, so the filters also apply when
            // the example has no criteria.
            assertEquals(loops, tag.split("getOredCriteria\\(\\)\\.isEmpty\\(\\)", -1).length - 1, path);
        }
    }

    @Test
    void repositoryFilesAreWrittenOnceWithOverwriteOff() throws Exception {
        try (Stream<Path> files = Files.walk(dir)) {
            // Any .java.1 file would mean a repository file was written twice during the single
            // run.
            assertEquals(0, files.filter(path -> path.toString().endsWith(".java.1")).count());
        }
    }

    @Test
    void repoviewPluginWritesViewsOnly() throws Exception {
        assertTrue(Files.exists(file("test/legacy/facade/IViewArticleRepo.java")));
        assertTrue(read("test/legacy/domain/ViewArticleRepoImpl.java").contains("implements IViewArticleRepo"));
        assertFalse(Files.exists(file("test/legacy/facade/ITagRepo.java")));
    }

    @Test
    void tableRepositoryPluginWritesTablesOnly() throws Exception {
        assertTrue(Files.exists(file("test/tape/facade/repository/ITagRepository.java")));
        String tag = read("test/tape/domain/repository/TagRepositoryImpl.java");
        assertTrue(tag.contains("implements ITagRepository"));
        assertTrue(tag.contains("record.setGuid(null);"));
        assertFalse(Files.exists(file("test/tape/facade/repository/IViewArticleRepository.java")));
    }

    @Test
    void tableRepositoryPluginFollowsChangeLogAndOptimisticLockSettings() throws Exception {
        String article = read("test/tape/domain/repository/ArticleRepositoryImpl.java");
        String tag = read("test/tape/domain/repository/TagRepositoryImpl.java");

        assertTrue(article.contains("ChangeLogContext.addLog("));
        assertFalse(tag.contains("ChangeLogContext"));
        assertTrue(article.contains(".andDataVersionEqualTo(lockDataVersion)"));
        assertFalse(tag.contains("lockDataVersion"));
    }

    @Test
    void slowQueryLoggerLevelComesFromTableThenContextAndFallsBackToError() throws Exception {
        String article = read("test/tape/domain/repository/ArticleRepositoryImpl.java");
        String tag = read("test/tape/domain/repository/TagRepositoryImpl.java");
        String note = read("test/tape/domain/repository/NoteRepositoryImpl.java");

        // Article gets debug only, Tag gets error and no verbose call, and Note gets warn and no
        // error call.
        assertTrue(article.contains("LOGGER.debug(") && !article.contains("LOGGER.warn("));
        assertTrue(tag.contains("LOGGER.error(") && !tag.contains("LOGGER.verbose("));
        assertTrue(note.contains("LOGGER.warn(") && !note.contains("LOGGER.error("));
    }

    @Test
    void pluginPropertyWinsOverContextPropertyAndContextPropertyOverDefault() throws Exception {
        // The context-level target must go unused, because the plugin's own property wins over it.
        assertFalse(Files.exists(file("test/context")));
        assertTrue(read("test/tape/domain/repository/TagRepositoryImpl.java").contains("import test.model.Tag;"));
        assertTrue(read("test/tape/domain/repoview/ViewArticleRepositoryImpl.java").contains("import test.model.ViewArticle;"));
    }

    @Test
    void viewRepositoryPluginWritesViewsOnly() throws Exception {
        assertTrue(Files.exists(file("test/tape/facade/repoview/IViewArticleRepository.java")));
        assertTrue(read("test/tape/domain/repoview/ViewArticleRepositoryImpl.java").contains("implements IViewArticleRepository"));
        assertFalse(Files.exists(file("test/tape/facade/repoview/ITagRepository.java")));
    }
}
