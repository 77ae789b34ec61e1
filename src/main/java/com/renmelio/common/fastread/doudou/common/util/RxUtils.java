package com.renmelio.common.fastread.doudou.common.util;

import a.a.a.b.a_2;
import a.a.e_2;
import a.a.f_2;
import a.a.j_2;
import a.a.n;

public class RxUtils {

    /**
     * Both overloads apply the same two calls to their upstream; only the upstream and result
     * types differ.
     */
    public static <T> n<T> toSimpleSingle(j_2<T> upstream) {
        return upstream.b(a.a.i.a_2.b())
                        .a(a_2.a());

    }

    public static <T> f_2<T> toSimpleSingle(e_2<T> upstream) {

        return upstream.b(a.a.i.a_2.b())
                        .a(a_2.a());
    }

    public static <T, R> TwoTuple<T, R> twoTuple(T val1, R val2) {
        return new TwoTuple<>(val1, val2);
    }

    /**
     * Final fields hold the given references; the objects themselves are not copied.
     */
    public static class TwoTuple<A, B> {
        public final A first;
        public final B second;

        public TwoTuple(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }
}
