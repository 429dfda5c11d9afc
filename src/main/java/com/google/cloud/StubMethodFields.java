package com.google.cloud;

import com.google.api.gax.httpjson.ApiMethodDescriptor;
import com.google.api.gax.httpjson.HttpRequestFormatter;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.api.gax.rpc.RequestParamsBuilder;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One method of a served HTTP/JSON stub, read through the stub's public method descriptors: its
 * path variables, query parameters, request body, routing parameters and operation snapshots, as
 * the stub's own extractors give them.
 */
public final class StubMethodFields {
  private final ApiMethodDescriptor descriptor;

  private StubMethodFields(ApiMethodDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  /** The method among the descriptors whose full name ends with "/" + method. */
  public static StubMethodFields of(List<ApiMethodDescriptor> descriptors, String method) {
    for (ApiMethodDescriptor descriptor : descriptors) {
      if (descriptor.getFullMethodName().endsWith("/" + method)) {
        return new StubMethodFields(descriptor);
      }
    }
    throw new IllegalArgumentException("No method " + method);
  }

  private HttpRequestFormatter formatter() {
    return descriptor.getRequestFormatter();
  }

  /** The value of each path variable, keyed by its name in the path template. */
  public Map<String, String> pathParams(Message request) {
    Map<String, String> fields = new HashMap<>();
    for (String name : formatter().getPathTemplate().vars()) {
      fields.put(name, String.valueOf(fieldValue(request, name)));
    }
    return fields;
  }

  public Map<String, List<String>> queryParams(Message request) {
    return formatter().getQueryParamNames(request);
  }

  public String body(Message request) {
    return formatter().getRequestBody(request);
  }

  /** The routing header: each path variable under its field path, e.g. "custom_class.name". */
  public Map<String, String> routingParams(Message request) {
    RequestParamsBuilder builder = RequestParamsBuilder.create();
    for (String name : formatter().getPathTemplate().vars()) {
      builder.add(fieldPath(request, name), String.valueOf(fieldValue(request, name)));
    }
    return builder.build();
  }

  public OperationSnapshot snapshot(Object request, Object operation) {
    return descriptor.getOperationSnapshotFactory().create(request, operation);
  }

  // A template variable names a field path in JSON or proto spelling ("customClass.name").
  private static FieldDescriptor field(Message message, String name) {
    for (FieldDescriptor field : message.getDescriptorForType().getFields()) {
      if (field.getName().equals(name) || field.getJsonName().equals(name)) {
        return field;
      }
    }
    throw new IllegalArgumentException("No field " + name);
  }

  private static Object fieldValue(Message request, String path) {
    Object value = request;
    for (String name : path.split("\\.")) {
      Message message = (Message) value;
      value = message.getField(field(message, name));
    }
    return value;
  }

  private static String fieldPath(Message request, String path) {
    StringBuilder protoPath = new StringBuilder();
    Object value = request;
    for (String name : path.split("\\.")) {
      Message message = (Message) value;
      FieldDescriptor field = field(message, name);
      protoPath.append(protoPath.length() == 0 ? "" : ".").append(field.getName());
      value = message.getField(field);
    }
    return protoPath.toString();
  }
}
