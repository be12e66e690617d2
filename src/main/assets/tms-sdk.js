<script>
/* push SDK page script: a tapped link in a rich message is reported through the "tms" bridge
   (RichPopupJsBridge.addRichClick) with the link's data-msg-id, data-link-seq and data-push-type. */
(function () {
  document.addEventListener('click', function (e) {
    var a = e.target;
    while (a && a.tagName !== 'A') { a = a.parentNode; }
    if (!a || !window.tms || !window.tms.isReplaceLink()) { return; }
    window.tms.addRichClick(a.getAttribute('data-msg-id') || '', a.getAttribute('data-link-seq') || '',
        a.href, a.getAttribute('data-push-type') || '');
  }, true);
})();
</script>
