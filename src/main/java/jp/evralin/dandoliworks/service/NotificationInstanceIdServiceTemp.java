/*
 * Registers the device's Firebase messaging token with Amazon SNS each time Firebase issues a new
 * one. onNewToken hands the token to registerDeviceToken. That method builds an SNS client from
 * Cognito cached credentials, gets a platform endpoint ARN from registerEndpoint, and saves the
 * token and ARN in the DataStore preferences. It then marks that endpoint as enabled and bound to
 * the token. Incoming messages go straight to the base service.
 */
package jp.evralin.dandoliworks.service;

import android.content.Context;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NotificationInstanceIdServiceTemp extends FirebaseMessagingService {
  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Returns the endpoint ARN for the token. A new endpoint gives its ARN from
   * createPlatformEndpoint, and an existing one gives the ARN parsed from the error text.
   */
  private final String registerEndpoint(String token, AmazonSNSClient client) {
    String endpointArn;
    try {
      System.out.println("Creating platform endpoint with token " + token);
      endpointArn = client.createPlatformEndpoint(new CreatePlatformEndpointRequest()
          .withPlatformApplicationArn("arn:aws:sns:ap-northeast-1:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION")
          .withToken(token)).getEndpointArn();
      Intrinsics.checkExpressionValueIsNotNull((Object)endpointArn, "cpeRes.getEndpointArn()");
    } catch (InvalidParameterException e) {
      String errorMessage = e.getErrorMessage();
      System.out.println("Exception message: " + errorMessage);
      // An endpoint for this token already exists; reuse the ARN reported in the error message.
      Matcher matcher = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same token.*").matcher(errorMessage);
      // Any InvalidParameterException without the expected wording is rethrown unchanged, so the
      // caller sees the original failure.
      if (!matcher.matches()) {
        throw e;
      }
      endpointArn = matcher.group(1);
      Intrinsics.checkExpressionValueIsNotNull((Object)endpointArn, "m.group(1)");
    }
    return endpointArn;
  }

  @SuppressLint("CheckResult")
  private final void registerDeviceToken(String token) {
    CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(this.getApplicationContext(), "ap-northeast-1:YOUR_IDENTITY_POOL_ID", Regions.AP_NORTHEAST_1);
    AmazonSNSClient client = new AmazonSNSClient((AWSCredentialsProvider)provider);
    // Points the client at the same region as the identity pool used for its credentials.
    client.setEndpoint("https://sns.ap-northeast-1.amazonaws.com");
    String endpointArn = this.registerEndpoint(token, client);
    // The token and ARN are stored before the attribute update, so they
    // stay saved even if that update throws.
    SharedPreferences.Editor editor = this.getSharedPreferences("DataStore", Context.MODE_PRIVATE).edit();
    editor.putString("DeviceToken", token);
    editor.putString("EndpointArn", endpointArn);
    editor.apply();
    editor.apply();
    StringBuilder message = new StringBuilder();
    message.append("DeviceToken: ");
    message.append(token);
    Log.d("DeviceToken", message.toString());
    message = new StringBuilder();
    message.append("EndpointArn ");
    message.append(endpointArn);
    Log.d("EndpointArn", message.toString());
    // Setting Token and Enabled again makes sure an endpoint reused from an earlier registration
    // is enabled and tied to this token.
    HashMap attributes = new HashMap();
    attributes.put("Token", token);
    attributes.put("Enabled", "true");
    SetEndpointAttributesRequest request = new SetEndpointAttributesRequest();
    client.setEndpointAttributes(request.withEndpointArn(endpointArn).withAttributes((Map)attributes));
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Intrinsics.checkParameterIsNotNull(message, "message");
    super.onMessageReceived(message);
  }

  @Override
  public void onNewToken(String token) {
    Intrinsics.checkParameterIsNotNull(token, "s");
    Log.d("APPLICATION_ARN", "APPLICATION_ARN::arn:aws:sns:ap-northeast-1:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION");
    super.onNewToken(token);
    // Registration runs directly in this callback with no retry, so a network or SNS exception
    // propagates out of onNewToken.
    this.registerDeviceToken(token);
  }
}
