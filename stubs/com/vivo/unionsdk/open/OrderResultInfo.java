package com.vivo.unionsdk.open;

/** Stand-in for vivo's union SDK: what a payment ended with. */
public class OrderResultInfo {
    private final String cpOrderNumber;
    private final String status;

    OrderResultInfo(String cpOrderNumber, String status) {
        this.cpOrderNumber = cpOrderNumber;
        this.status = status;
    }

    @Override
    public String toString() {
        return "OrderResultInfo{cpOrderNumber=" + cpOrderNumber + ", status=" + status + "}";
    }
}
