/*
 * Converts between JSON and Java objects with two shared, process-wide Jackson ObjectMappers, one
 * for writing and one for reading. The helpers log failures and return null rather than throw. The
 * nested classes map booleans to the numbers 1 and 0 and URL-decode string values. Jackson can use
 * them wherever they are registered.
 */
package com.sellelor.tasksdk.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;

import java.io.IOException;

/**
 * desp : JSON与Java Object转换工具
 */
public class JacksonUtil {

	private static final String TAG = JacksonUtil.class.getSimpleName();

	/**
	 * Both mappers are static and shared, so any change made through the getters reaches every
	 * caller.
	 */
	private static ObjectMapper JSON_SERIALIZE_MAPPER = new ObjectMapper();
	private static ObjectMapper JSON_DESERIALIZE_MAPPER = new ObjectMapper();
	static {
		JSON_SERIALIZE_MAPPER.getSerializationConfig();

		// BigDecimal values are written in plain notation, e.g. 1E+3 becomes 1000, and this
		// applies to serialization only.
		JSON_SERIALIZE_MAPPER.configure(SerializationFeature.WRITE_BIGDECIMAL_AS_PLAIN, true);
	}

	/**
	 * 获得json序列化mapper
	 */
	public static ObjectMapper getJsonSerializeMapper() {
		return JSON_SERIALIZE_MAPPER;
	}

	/**
	 * 获得json反序列化mapper
	 */
	public static ObjectMapper getJsonDeserializeMapper() {
		return JSON_DESERIALIZE_MAPPER;
	}

	/**
	 * Json反序列化
	 */
	public static <T> T deserialize(String json, Class<T> valueType) {
		ObjectMapper mapper = getJsonDeserializeMapper();
		T element = null;
		try {
			element = mapper.readValue(json, valueType);
		} catch (IOException e) {
			AppLog.error(TAG, "json deserialize exception: %s, json: %s", e.getMessage(), json);
		}
		return element;
	}

	/**
	 * Json序列化
	 */
	public static <T> String serialize(T data) {
		ObjectMapper mapper = getJsonSerializeMapper();
		String json = null;
		try {
			json = mapper.writeValueAsString(data);
		} catch (JsonProcessingException e) {
			AppLog.error(TAG, "json deserialize exception: %s, data: %s", e.getMessage(), String.valueOf(data));
		}
		return json;
	}
	
	/**
	 * 以URL解码编码后的String反序列化
	 */
	public static class StringUrlDecodeDeserializer extends JsonDeserializer<String> {

		@Override
		public String deserialize(JsonParser p, DeserializationContext ctx) throws IOException, JsonProcessingException {
			// Reads the token's text and returns it URL-decoded.
			return StringUtils2.urlDecode(p.getText());
		}
	}
	
	public static class NumericBooleanDeserializer extends JsonDeserializer<Boolean> {

		@Override
		public Boolean deserialize(JsonParser p, DeserializationContext ctx) throws IOException, JsonProcessingException {
			// Only the text "0" gives false; any other text, e.g. "1" or "2", gives true.
			return !"0".equals(p.getText());
		}
	}
	
	public static class NumericBooleanSerializer extends JsonSerializer<Boolean> {

		@Override
		public void serialize(Boolean value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
				JsonProcessingException {
			// Writes true as 1 and false as 0.
			jgen.writeNumber(value ? 1 : 0);
		}
	}
}
