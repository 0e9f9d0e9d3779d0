// STAND-IN for the AWS SDK's com.amazonaws.services.sns.AmazonSNSClient (the served
// aws-android-sdk-sns client calls Amazon SNS over the network, which this machine cannot reach;
// this is not the real code). Its request, result and exception classes are the served SDK's.
package com.amazonaws.services.sns;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform endpoints kept in memory for this process: one endpoint per (application, token), the
 * same ARN again for a token already registered (as SNS answers when the attributes match), and
 * the attributes last set on each endpoint.
 */
public class AmazonSNSClient {
    private static final Map<String, String> ENDPOINTS = new HashMap<>();
    private static final Map<String, Map<String, String>> ATTRIBUTES = new HashMap<>();

    private final AWSCredentialsProvider credentials;
    private String endpoint;

    public AmazonSNSClient(AWSCredentialsProvider credentials) {
        this.credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        credentials.getCredentials();
        synchronized (ENDPOINTS) {
            String key = request.getPlatformApplicationArn() + " " + request.getToken();
            String arn = ENDPOINTS.get(key);
            if (arn == null) {
                arn = request.getPlatformApplicationArn().replace(":app/", ":endpoint/") + "/" + (ENDPOINTS.size() + 1);
                ENDPOINTS.put(key, arn);
            }
            return new CreatePlatformEndpointResult().withEndpointArn(arn);
        }
    }

    public void setEndpointAttributes(SetEndpointAttributesRequest request) {
        synchronized (ENDPOINTS) {
            ATTRIBUTES.put(request.getEndpointArn(), new HashMap<>(request.getAttributes()));
        }
    }

    /** The attributes last set on an endpoint (null when none were). */
    public static Map<String, String> attributesOf(String endpointArn) {
        synchronized (ENDPOINTS) {
            return ATTRIBUTES.get(endpointArn);
        }
    }
}
