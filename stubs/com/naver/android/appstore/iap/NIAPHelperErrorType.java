package com.naver.android.appstore.iap;

/**
 * Stand-in for the Naver in-app purchase SDK (no registry serves it): the errors its helper
 * answers with.
 */
public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE("The Naver app store must be installed or updated"),
    NOT_INITIALIZED("The helper is not initialized"),
    ALREADY_TERMINATED("The helper is already terminated"),
    USER_NOT_LOGGED_IN("The user is not logged in to the Naver app store"),
    NETWORK_ERROR("Network error"),
    SIGNATURE_VERIFICATION_ERROR("Signature verification failed"),
    PURCHASE_PROCESS_NOT_WORKED("The purchase process did not work"),
    PRODUCT_ALREADY_OWNED("The product is already owned"),
    PRODUCT_NOT_OWNED("The product is not owned");

    private final String details;

    NIAPHelperErrorType(String details) {
        this.details = details;
    }

    public String getErrorDetails() {
        return details;
    }
}
