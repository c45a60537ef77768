/*
 * Holds the HTTP client and the factories that an upload session draws on, fixed once built. Only
 * configFetcherFactory must be supplied; build fills every other field except extractorFactory
 * with a default. newSession passes this client to UploadSession, which can then read the
 * factories through the accessors. newBuilder copies every field into a fresh Builder, so a
 * variant client can be derived while sharing the same instances.
 */
package com.sina.weibo.uploadkit.upload;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.uploadkit.upload.configurator.ConfigFetcher;
import com.sina.weibo.uploadkit.upload.configurator.ConfigSaver;
import com.sina.weibo.uploadkit.upload.configurator.SimpleConfigSaver;
import com.sina.weibo.uploadkit.upload.processor.BinaryProcessor;
import com.sina.weibo.uploadkit.upload.processor.MetaExtractor;
import com.sina.weibo.uploadkit.upload.processor.Processor;
import com.sina.weibo.uploadkit.upload.uploader.RealUploader;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.utils.Asserts;
import com.sina.weibo.uploadkit.upload.utils.concurrent.ExecutorFactory;

public class UploadClient {

  private final HttpClient httpClient;
  private final ConfigFetcher.Factory configFetcherFactory;
  private final ConfigSaver.Factory configSaverFactory;
  private final MetaExtractor.Factory extractorFactory;
  private final Processor.Factory processorFactory;
  private final Uploader.Factory uploaderFactory;
  private final ExecutorFactory executorFactory;

  /**
   * Copies the builder's fields after build has replaced nulls with defaults, so only
   * extractorFactory can be null here.
   */
  private UploadClient(Builder builder) {
    this.httpClient = builder.httpClient;
    this.configFetcherFactory = builder.configFetcherFactory;
    this.configSaverFactory = builder.configSaverFactory;
    this.extractorFactory = builder.extractorFactory;
    this.processorFactory = builder.processorFactory;
    this.uploaderFactory = builder.uploaderFactory;
    this.executorFactory = builder.executorFactory;
  }

  /**
   * Changing the returned builder leaves this client untouched, because the client's fields are
   * final and the builder keeps its own references.
   */
  public Builder newBuilder() {
    return new Builder(this);
  }

  /**
   * Every session made here shares this client's HttpClient and factory instances.
   */
  public UploadSession newSession(UploadParam param) {
    return UploadSession.newSession(this, param);
  }

  public HttpClient httpClient() {
    return httpClient;
  }

  public ConfigFetcher.Factory configFetcherFactory() {
    return configFetcherFactory;
  }

  public ConfigSaver.Factory configSaverFactory() {
    return configSaverFactory;
  }

  /**
   * Can return null, since build supplies no default extractor factory.
   */
  public MetaExtractor.Factory extractorFactory() {
    return extractorFactory;
  }

  public Processor.Factory processorFactory() {
    return processorFactory;
  }

  public Uploader.Factory uploaderFactory() {
    return uploaderFactory;
  }

  public ExecutorFactory executorFactory() {
    return executorFactory;
  }

  public static final class Builder {

    private HttpClient httpClient;
    private ConfigFetcher.Factory configFetcherFactory;
    private ConfigSaver.Factory configSaverFactory;
    private MetaExtractor.Factory extractorFactory;
    private Processor.Factory processorFactory;
    private Uploader.Factory uploaderFactory;
    private ExecutorFactory executorFactory;

    public Builder() {
    }

    /**
     * Fields taken from a built client are already non-null apart from extractorFactory, so build
     * will not replace them.
     */
    public Builder(UploadClient client) {
      this.httpClient = client.httpClient;
      this.configFetcherFactory = client.configFetcherFactory;
      this.configSaverFactory = client.configSaverFactory;
      this.extractorFactory = client.extractorFactory;
      this.processorFactory = client.processorFactory;
      this.uploaderFactory = client.uploaderFactory;
      this.executorFactory = client.executorFactory;
    }

    /**
     * 设置 http client (可选)
     */
    public Builder httpClient(HttpClient httpClient) {
      this.httpClient = httpClient;
      return this;
    }

    /**
     * 设置 config 的获取方法{@link ConfigFetcher}
     */
    public Builder configFetcherFactory(ConfigFetcher.Factory factory) {
      // Fails at once on null rather than waiting for build, which checks the same field again in
      // case this setter was never called.
      this.configFetcherFactory = Asserts.checkNotNull(factory);
      return this;
    }

    /**
     * 设置 config 的存储方法 {@link ConfigSaver}
     */
    public Builder configSaverFactory(ConfigSaver.Factory factory) {
      this.configSaverFactory = factory;
      return this;
    }

    /**
     * 设置 meta 信息提取方法{@link MetaExtractor}
     */
    public Builder extractorFactory(MetaExtractor.Factory factory) {
      this.extractorFactory = factory;
      return this;
    }

    /**
     * 设置数据处理方法{@link Processor}
     */
    public Builder processorFactory(Processor.Factory factory) {
      this.processorFactory = factory;
      return this;
    }

    /**
     * 设置上传方法{@link Uploader}
     */
    public Builder uploaderFactory(Uploader.Factory factory) {
      this.uploaderFactory = factory;
      return this;
    }

    /**
     * 设置任务调度运行方法
     */
    public Builder executorFactory(ExecutorFactory factory) {
      this.executorFactory = factory;
      return this;
    }

    /**
     * Defaults are written into this builder's own fields, so a second build on the same builder
     * reuses the same default instances instead of creating new ones.
     */
    public UploadClient build() {
      // The config fetcher factory is the one dependency without a default, so it is checked
      // before any defaults are filled in.
      Asserts.checkNotNull(configFetcherFactory);
      if (httpClient == null) {
        httpClient = new HttpClient.Builder().build();
      }
      if (configSaverFactory == null) {
        configSaverFactory = new SimpleConfigSaver.Factory();
      }
      if (processorFactory == null) {
        processorFactory = new BinaryProcessor.Factory();
      }
      if (uploaderFactory == null) {
        uploaderFactory = new RealUploader.Factory();
      }
      if (executorFactory == null) {
        executorFactory = ExecutorFactory.DEFAULT;
      }
      return new UploadClient(this);
    }
  }
}
