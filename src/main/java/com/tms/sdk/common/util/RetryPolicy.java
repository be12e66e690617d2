package com.tms.sdk.common.util;

/**
 * backoff multiplier 와 retry 정책 관련 설정 값들을 담고 있는 class
 */
public class RetryPolicy {
  /**
   * Each setting is paired with a *Set flag that is true once its builder setter has been called,
   * even with the default value. Readers can use it to tell an explicit choice from a default.
   */
  private boolean backoffMultiplierSet;
  private float backoffMultiplier;
  private boolean enabledSet;
  private boolean enabled;
  private boolean initialDelaySet;
  private int initialDelayMillis;
  private boolean maxRetriesSet;
  private int maxRetries;
  private boolean timeoutSet;
  private int timeout;

  /**
   * Copies the builder's values and flags once. Later builder changes do not affect this object.
   */
  public RetryPolicy(RetryPolicyBuilder rpBuilder) {
    this.timeout = rpBuilder.timeout;
    this.maxRetries = rpBuilder.maxRetries;
    this.backoffMultiplier = rpBuilder.backoffMultiplier;
    this.enabled = rpBuilder.enabled;
    this.initialDelayMillis = rpBuilder.initialDelayMillis;

    this.timeoutSet = rpBuilder.timeoutSet;
    this.maxRetriesSet = rpBuilder.maxRetriesSet;
    this.backoffMultiplierSet = rpBuilder.backoffMultiplierSet;
    this.enabledSet = rpBuilder.enabledSet;
    this.initialDelaySet = rpBuilder.initialDelaySet;
  }

  public float getBackoffMultiplier() {
    return backoffMultiplier;
  }

  public int getInitialDelayMillis() {
    return initialDelayMillis;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public int getTimeout() {
    return timeout;
  }

  public boolean isBackoffMultiplierSet() {
    return backoffMultiplierSet;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isEnabledSet() {
    return enabledSet;
  }

  public boolean isInitialDelaySet() {
    return initialDelaySet;
  }

  public boolean isMaxRetriesSet() {
    return maxRetriesSet;
  }

  public boolean isTimeoutSet() {
    return timeoutSet;
  }

  /**
   * 재시도 정책 빌더
   */
  public static class RetryPolicyBuilder {
    /**
     * Defaults: a 15,000 ms timeout, 0 retries, a multiplier of 2, retries disabled and a 500 ms
     * initial delay. No value is range checked, so zero or negative input is stored as given.
     */
    private int timeout = 15 * 1000;  // 15초
    private int maxRetries = 0;
    private float backoffMultiplier = 2f;
    private boolean enabled = false;
    private int initialDelayMillis = 500;

    private boolean timeoutSet;
    private boolean maxRetriesSet;
    private boolean backoffMultiplierSet;
    private boolean enabledSet;
    private boolean initialDelaySet;

    /**
     * 재시도 정책 빌더 생성
     * @return 재시도 정책 객체
     */
    public RetryPolicy build() {
      // Creates a new RetryPolicy on every call, so the builder can be reused.
      return new RetryPolicy(this);
    }

    /**
     * BackoffMultiplier(재시도 시점간 지연 비율 간극) 설정
     * @param multiplier - 재시도 시점간 지연 비율
     * @return 재시도 정책 빌더
     */
    public RetryPolicyBuilder setBackoffMultiplier(float multiplier) {
      // Stored without checks. Values below 1, zero or negative are kept as given.
      this.backoffMultiplier = multiplier;
      this.backoffMultiplierSet = true;
      return this;
    }

    /**
     * 재시도 Enable 여부 설정
     * @param enabled - 재시도 Enable 여부
     * @return 재시도 정책 빌더
     */
    public RetryPolicyBuilder setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.enabledSet = true;
      return this;
    }

    /**
     * 최초 지연 시간(milli-seconds) 설정
     * @param delay - 최초 지연 시간
     * @return 재시도 정책 빌더
     */
    public RetryPolicyBuilder setInitialDelayMillis(int delay) {
      // Milliseconds as an int, stored without a range check.
      this.initialDelayMillis = delay;
      this.initialDelaySet = true;
      return this;
    }

    /**
     * 최대 재시도 횟수 설정
     * @param maxRetries - 최대 재시도 횟수
     * @return 재시도 정책 빌더
     */
    public RetryPolicyBuilder setMaxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
      this.maxRetriesSet = true;
      return this;
    }

    /**
     * 재시도 정책 Timeout(milli-seconds) 설정
     * @param timeout - 재시도 정책 Timeout(milli-seconds)
     * @return 재시도 정책 빌더
     */
    public RetryPolicyBuilder setTimeout(int timeout) {
      this.timeout = timeout;
      this.timeoutSet = true;
      return this;
    }

  }

}
