/*
 * Renders FreeMarker templates from the classpath into memory, turns CRLF line endings into LF,
 * and returns the result as a stream or writes it to a file. Templates are found through the given
 * class loader under a base path that defaults to /ftl.
 */
package com.mirozo.console.cbb.common.template;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.utils.FileUtils;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/** 模板生成器
 */
public class TemplateWriter {

    private ClassLoader classLoader;

    // 模板文件所在包
    private String basePackagePath = "/ftl";

    public TemplateWriter(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public TemplateWriter(ClassLoader classLoader, String basePackagePath) {
        this.classLoader = classLoader;
        this.basePackagePath = basePackagePath;
    }

    private byte[] changeFileLineSeparator(byte[] bytes) {
        // Decodes and re-encodes with the platform default charset, matching the
        // OutputStreamWriter that produced the bytes; for example, "a\r\nb" becomes "a\nb".
        String content = new String(bytes).replace("\r\n", "\n");
        return content.getBytes();
    }

    public InputStream getTemplateInputStream(String templateName, Object model) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try (OutputStreamWriter writer = new OutputStreamWriter(byteStream)) {
            // A new Configuration is built on each call, so no template cache is shared between
            // calls.
            Configuration configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
            configuration.setClassLoaderForTemplateLoading(classLoader, basePackagePath);
            configuration.setDefaultEncoding("UTF-8");
            Template template = configuration.getTemplate(templateName);
            template.process(model, writer);
            byte[] bytes = changeFileLineSeparator(byteStream.toByteArray());
            return new ByteArrayInputStream(bytes);
        } catch (TemplateException e) {
           // Template errors are wrapped in the unchecked UnKnowException; an IOException,
           // including a missing template, propagates to the caller.
           throw new UnKnowException(e);
        }
    }

    public void write(String templateName, Object model, String targetFile) throws IOException {
        InputStream inputStream = getTemplateInputStream(templateName, model);
        FileUtils.createFile(targetFile, inputStream);
    }

}
