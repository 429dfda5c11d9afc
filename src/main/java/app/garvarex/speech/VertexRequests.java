package app.garvarex.speech;

import java.util.Iterator;

import com.google.cloud.vertexai.VertexAI;
import com.google.cloud.vertexai.api.GenerateContentRequest;
import com.google.cloud.vertexai.api.GenerateContentResponse;
import com.google.cloud.vertexai.generativeai.ResponseStream;
import com.google.cloud.vertexai.generativeai.ResponseStreamIteratorWithHistory;

/**
 * Static helper functions for Vertex AI content requests.
 */
public abstract class VertexRequests {
	/**
	 * Generates Vertex AI content from a request builder.
	 *
	 * @param modelName The Vertex generative AI model to use.
	 * @param client The Vertex AI client to use.
	 * @param requestBuilder The request builder to build the request.
	 * @return The content response.
	 */
	public static GenerateContentResponse generateContent(final String modelName,
														  final VertexAI client,
														  final GenerateContentRequest.Builder requestBuilder) {
		// The full model name is built from the client, e.g. project p1, location loc, model m1
		// gives "projects/p1/locations/loc/publishers/google/models/m1".
		final String fullModelName = new StringBuilder("projects/").append(
				client.getProjectId()).append("/locations/").append(client.getLocation()).append("/publishers/google/models/")
				.append(modelName).toString();
		// setModel replaces any model already set and changes the caller's builder too.
		final GenerateContentRequest request = requestBuilder.setModel(fullModelName).build();
		// This is a blocking call that returns only once the whole response has arrived.
		return client.getPredictionServiceClient().generateContent(request);
	}

	/**
	 * Sends a Vertex AI content generation request as a stream request.
	 *
	 * @param modelName The Vertex generative AI model to use.
	 * @param client The Vertex AI client to use.
	 * @param requestBuilder The request builder to build the request.
	 * @return The streamed response.
	 */
	public static ResponseStream<GenerateContentResponse> streamContent(final String modelName,
											   final VertexAI client,
											   final GenerateContentRequest.Builder requestBuilder) {
		// This builds the same full model name as generateContent, so both methods target the
		// same resource for the same inputs.
		final String fullModelName = new StringBuilder("projects/").append(
				client.getProjectId()).append("/locations/").append(client.getLocation()).append("/publishers/google/models/")
				.append(modelName).toString();
		final GenerateContentRequest request = requestBuilder.setModel(fullModelName).build();
		// The iterator yields response parts as they arrive, not all at once.
		final Iterator<GenerateContentResponse> stream = client.getPredictionServiceClient().streamGenerateContentCallable().call(request).iterator();
		return new ResponseStream<>(new ResponseStreamIteratorWithHistory<>(stream));
	}
}
