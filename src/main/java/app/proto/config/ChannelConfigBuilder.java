/*
 * Builds a ChannelConfig protobuf-lite message. Each setter first calls copyOnWrite, so an
 * instance already handed out is not changed. It then passes the field write to a static setter on
 * ChannelConfig that takes the builder's instance.
 */
package app.proto.config;

import app.options.OptionsAdapter;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ChannelConfigBuilder
    extends GeneratedMessageLite.Builder
    implements MessageLiteOrBuilder {
  public ChannelConfigBuilder(GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }

  public final void setLabel(String value) {
    copyOnWrite();
    ChannelConfig.setLabel((ChannelConfig) instance, value);
  }

  public final void setConfig(ConfigSection value) {
    copyOnWrite();
    ChannelConfig.setConfig((ChannelConfig) instance, value);
  }

  public final void setSettings(OptionsAdapter value) {
    copyOnWrite();
    ChannelConfig.setSettings((ChannelConfig) instance, value);
  }
}
