// Stands in for the country picker library's selection listener (com.a.a, not served here).
package com.a.a;

public interface d_2 {
    void a(String name, String code, String dialCode, int flagResId);
}
